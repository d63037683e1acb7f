/*
 * Opens the Contact30904 screen and checks the text it binds, the intent each row's tap starts,
 * the intent its add-contact menu item sends, and the toast it shows when no app can take an
 * intent. Taps are read back through Robolectric's record of started activities, one intent per
 * call.
 */
package org.syroren.Gazimustafakemal;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact card: the configured parts, the intent of each tap, the add-contact intent, the
 * toasts on a device without the apps, and its data binding.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Contact30904 startCard() {
		// setup runs create, start and resume, so the views are bound before any check.
		return Robolectric.buildActivity(Contact30904.class, new Intent(app, Contact30904.class)).setup().get();
	}

	private static String text(View view) {
		// Trimmed so that whitespace around the bound text does not affect the comparison.
		return ((TextView) view).getText().toString().trim();
	}

	private Intent tap(Contact30904 card, int layoutId) {
		card.findViewById(layoutId).performClick();
		// getNextStartedActivity consumes the oldest recorded intent, so each tap must be read
		// before the next. It gives null if the tap started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void cardShowsTheConfiguredPartsAndEachTapSendsItsIntent() {
		Contact30904 card = startCard();

		assertEquals("Gazimustafakemal Office", text(card.findViewById(R.id.title)));
		assertEquals("+90 312 555 0102", text(card.findViewById(R.id.phone2)));
		assertEquals("Fax", text(card.findViewById(R.id.phone4Label)));
		assertEquals("1 Example Street\n06000 Sample City", text(card.findViewById(R.id.addressText)));
		assertEquals("Open Monday to Friday, 9:00 to 17:00.", text(card.findViewById(R.id.description)));
		// Each of these rows, separators and the first phone icon must be shown when its part is
		// configured.
		for (int id : new int[] { R.id.title, R.id.phone4Layout, R.id.phoneSeparator, R.id.emailLayout,
				R.id.emailSeparator, R.id.websiteLayout, R.id.websiteSeparator, R.id.addressLayout,
				R.id.descriptionSeparator, R.id.description, R.id.phone1Icon }) {
			assertEquals(View.VISIBLE, card.findViewById(id).getVisibility());
		}
		// The phones read as one group: only the first row shows its icon.
		assertEquals(View.INVISIBLE, card.findViewById(R.id.phone2Icon).getVisibility());

		Intent dial = tap(card, R.id.phone2Layout);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Comparing the decoded scheme-specific part keeps the check independent of how the spaces
		// in the number are escaped in the URI.
		assertEquals("tel:+90 312 555 0102", dial.getScheme() + ":" + dial.getData().getSchemeSpecificPart());

		Intent mail = tap(card, R.id.emailLayout);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());

		Intent web = tap(card, R.id.websiteLayout);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/", web.getDataString());

		Intent map = tap(card, R.id.addressLayout);
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// Here the full data string is compared, so the space in the label must appear escaped as
		// %20.
		assertEquals("geo:39.9208,32.8541?q=39.9208,32.8541(Gazimustafakemal%20Office)", map.getDataString());
	}

	@Test
	public void addContactFillsTheInsertScreen() {
		Contact30904 card = startCard();

		shadowOf(card).clickMenuItem(R.id.add_contact);

		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		// The same value fills both the name and the company.
		assertEquals("Contact", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("Contact", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
		assertEquals("+90 312 555 0101", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Work, home and mobile fill the first three phone slots, in that order.
		assertEquals(Phone.TYPE_WORK, insert.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
		assertEquals(Phone.TYPE_HOME, insert.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, 0));
		// Only three phone slots: the mobile number takes the last, the fax is left out.
		assertEquals("+90 532 555 0103", insert.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
		assertEquals(Phone.TYPE_MOBILE, insert.getIntExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, 0));
		assertEquals("info@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		assertEquals("1 Example Street\n06000 Sample City", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
	}

	@Test
	public void withoutAnAppForATapTheCardShowsAToast() {
		Contact30904 card = startCard();
		// With activity checking on, starting an intent that nothing resolves throws
		// ActivityNotFoundException, which the card must turn into a toast.
		shadowOf(app).checkActivities(true);

		card.findViewById(R.id.websiteLayout).performClick();
		assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.phone1Layout).performClick();
		assertEquals(app.getString(R.string.contact_no_app_found), ShadowToast.getTextOfLatestToast());
		shadowOf(card).clickMenuItem(R.id.add_contact);
		assertEquals(app.getString(R.string.contacts_app_not_available), ShadowToast.getTextOfLatestToast());
		// None of the three failures closes the screen.
		assertFalse(card.isFinishing());
	}
}
