package org.syroren.Gazimustafakemal;

import android.app.Application;

/**
 * Base of the app's Application. The push service it would start is not included in this build,
 * so it adds nothing to android.app.Application.
 */
public class AirBopApplication extends Application {
}
