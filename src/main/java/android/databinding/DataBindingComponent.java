package android.databinding;

/**
 * The component that the binding compiler generates for an app. No layout of this app uses a
 * binding adapter that needs an instance, so it declares no getters.
 */
public interface DataBindingComponent {
}
