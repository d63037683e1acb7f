/*
 * Builds a contact screen from string resources: a title, up to four phone numbers, an email, a
 * website, an address and a description. Each non-empty value has its layout row made visible and
 * gets a click listener that passes the value to an IntentUtils helper. Separators are shown only
 * between groups that are actually present. The options menu's add-contact item builds a contacts
 * insert intent from the same strings. When the toolbar colour is known, the row icons are tinted
 * with it.
 */
package org.syroren.Gazimustafakemal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Contact30904 extends AndromoActivity {	
	private static final String TAG = "ContactUs";
	
	/**
	 * Static, so one ParentCheck is shared by every instance of this activity and is created once
	 * when the class loads.
	 */
	private static ParentCheck mParentCheck = new ParentCheck();

	private MenuItem mAddContactAction;
	
	@SuppressWarnings({ "unused", "FieldCanBeLocal" })
	private long mChannelID;
	
	/**
	 * -1 marks the index as not yet looked up; onCreate fills it only while it still holds -1, so
	 * a value set earlier is kept.
	 */
	int mActivityIndex = -1;
	private int position = -1;

	/**
	 * Steps through the three phone keys the insert intent accepts: "" gives PHONE, PHONE gives
	 * SECONDARY_PHONE, and SECONDARY_PHONE or anything else gives TERTIARY_PHONE. Once the chain
	 * reaches TERTIARY_PHONE it stays there, so a fourth call would reuse that key.
	 */
	private String getNextPhone(String thisPhone) {
		String result;
		
		if (thisPhone.equals("")) {
			result = ContactsContract.Intents.Insert.PHONE;
		} else if (thisPhone.equals(ContactsContract.Intents.Insert.PHONE)) {
			result = ContactsContract.Intents.Insert.SECONDARY_PHONE;
		} else if (thisPhone.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE)) {
			result = ContactsContract.Intents.Insert.TERTIARY_PHONE;
		} else {
			result = ContactsContract.Intents.Insert.TERTIARY_PHONE;
		}

		return result;
	}
	
	/**
	 * Mirrors getNextPhone for the matching type keys. Both methods are advanced together in
	 * addToContacts, so the nth number and the nth type always share a slot.
	 */
	private  String getNextPhoneType(String thisPhoneType) {
		String result;
		
		if (thisPhoneType.equals("")) {
			result = ContactsContract.Intents.Insert.PHONE_TYPE;
		} else if (thisPhoneType.equals(ContactsContract.Intents.Insert.PHONE_TYPE)) {
			result = ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
		} else if (thisPhoneType.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE)) {
			result = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		} else {
			result = ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		}

		return result;
	}
	
	/**
	 * Both cursors start empty, so the first phone actually present takes the primary slot
	 * whatever its resource number is.
	 */
	private void addToContacts() {
		String nextPhone = "";
		String nextPhoneType = "";
		
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

		String contactTitle = getString(R.string.Contact30904_activity_title);
		
		// The one title string fills both the name and the company field; with an empty title
		// neither is set.
		if (!contactTitle.equals("")) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, contactTitle);
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactTitle);
		}

		int phoneCount = 0;
		
		String phone1 = getString(R.string.Contact30904_phone1);
		// Empty phone strings are skipped without advancing the cursors. With phone1 empty and
		// phone2 set, phone2 lands in the PHONE slot.
		if (!phone1.equals("")) {
			String phone1Type = getString(R.string.Contact30904_phone1_label);
			nextPhone = getNextPhone(nextPhone);
			nextPhoneType = getNextPhoneType(nextPhoneType);
			intent.putExtra(nextPhone, phone1);
			// A recognised label is stored as the integer type constant; otherwise the raw label
			// text goes under the same type key.
			int phoneKind = getPhoneKind(phone1Type);
			if (phoneKind != 0) {
				intent.putExtra(nextPhoneType, phoneKind);
			} else {
				intent.putExtra(nextPhoneType, phone1Type);
			}
			phoneCount++;
		}
		
		String phone2 = getString(R.string.Contact30904_phone2);
		if (!phone2.equals("")) {
			String phone2Type = getString(R.string.Contact30904_phone2_label);
			nextPhone = getNextPhone(nextPhone);
			nextPhoneType = getNextPhoneType(nextPhoneType);
			intent.putExtra(nextPhone, phone2);
			int phoneKind = getPhoneKind(phone2Type);
			if (phoneKind != 0) {
				intent.putExtra(nextPhoneType, phoneKind);
			} else {
				intent.putExtra(nextPhoneType, phone2Type);
			}
			phoneCount++;
		}
		
		String phone3 = getString(R.string.Contact30904_phone3);
		if (!phone3.equals("")) {
			String phone3Type = getString(R.string.Contact30904_phone3_label);
			nextPhone = getNextPhone(nextPhone);
			nextPhoneType = getNextPhoneType(nextPhoneType);
			intent.putExtra(nextPhone, phone3);
			int phoneKind = getPhoneKind(phone3Type);
			if (phoneKind != 0) {
				intent.putExtra(nextPhoneType, phoneKind);
			} else {
				intent.putExtra(nextPhoneType, phone3Type);
			}
			phoneCount++;
		}
		
		// The insert intent has only three phone slots. Phone 4 is added only if fewer than three
		// earlier numbers were used, so it can't overwrite the tertiary entry. With phones 1 and 3
		// set (count 2), phone 4 takes TERTIARY_PHONE. With 1, 2 and 3 all set (count 3), phone 4
		// is dropped.
		if (phoneCount < 3) {
			String phone4 = getString(R.string.Contact30904_phone4);
			if (!phone4.equals("")) {
				String phone4Type = getString(R.string.Contact30904_phone4_label);
				nextPhone = getNextPhone(nextPhone);
				nextPhoneType = getNextPhoneType(nextPhoneType);
				intent.putExtra(nextPhone, phone4);
				int phoneKind = getPhoneKind(phone4Type);
				if (phoneKind != 0) {
					intent.putExtra(nextPhoneType, phoneKind);
				} else {
					intent.putExtra(nextPhoneType, phone4Type);
				}
			}
		}
		
		String email = getString(R.string.Contact30904_email);
		if (!email.equals("")) {
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		}

		String address = getString(R.string.Contact30904_address_text);
		if (!address.equals("")) {
			// The address resource may contain HTML. It is rendered and turned back into plain
			// text before it goes into the postal field.
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL, Html.fromHtml(address).toString());
			intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}

		// Without this catch, a device with no app for the insert action would crash here instead
		// of showing a short message.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.contacts_app_not_available, Toast.LENGTH_SHORT).show();
		}
	}
	
	private float getBitmapScalingFactor(Bitmap thisBitmap, int thisWidth) {
		// Width ratio used for uniform scaling. For a 200-pixel-wide bitmap and a target width of
		// 100, this gives 0.5.
		return (thisWidth / ((float) thisBitmap.getWidth()));
	}	
	
	// Returns 0 for a custom label, which is then passed on as text
	private int getPhoneKind(String thisPhoneType) {
		int result;

		// Compares against the localised label strings in a fixed order, and the first match wins.
		// The result is one of the Phone type constants.
		if (thisPhoneType.equals(getString(R.string.contact_us_phone_label_work))) {
			result = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		} else if (thisPhoneType.equals(getString(R.string.contact_us_phone_label_home))) {
			result = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		} else if (thisPhoneType.equals(getString(R.string.contact_us_phone_label_mobile))) {
			result = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		} else if (thisPhoneType.equals(getString(R.string.contact_us_phone_label_fax))) {
			result = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
		} else if (thisPhoneType.equals("")) {
			result = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		} else {
			result = 0;
		}

		return result;
	}
	
	private Bitmap scaleBitmap(Bitmap thisOriginalBitmap, float thisScalingFactor) {
		// Both sides use the same factor, so the aspect ratio is kept. The int cast truncates: a
		// 200x333 bitmap at 0.5 becomes 100x166.
		int newHeight = (int) (thisOriginalBitmap.getHeight() * thisScalingFactor);
		int newWidth = (int) (thisOriginalBitmap.getWidth() * thisScalingFactor);
		return Bitmap.createScaledBitmap(thisOriginalBitmap, newWidth, newHeight, true);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// The same title resource is used for analytics, the toolbar and the contact name.
		return getString(R.string.Contact30904_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Contact";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// This is the same array onCreate searches to find this activity's index.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static checker, passing this activity and the "material"
		// argument.
		return mParentCheck.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate, so anything the base class sets up comes before the index
		// lookup and the view work below.
		if (mActivityIndex == -1) {
			mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);
		}

		// Set activity title

		setToolbarTitle(R.string.Contact30904_activity_title);

		// Show title

		final String sTitleText = getString(R.string.Contact30904_title);
		TextView title;

		// The title row is touched only when there is text. Each view lookup is null-checked, so a
		// layout without that id is skipped rather than failing.
		if (!sTitleText.equals("")) {
			title = findViewById(R.id.title);
			if (title != null) {
				title.setText(sTitleText);
				title.setVisibility(View.VISIBLE);
			}
		}

		// Determine which fields need to be inserted dynamically

		boolean bHasEmail = false;
		boolean bHasWebsite = false;
		boolean bHasAddress = false;
		boolean bHasDescription = false;

		// Each flag records whether its resource string is non-empty. The flags drive which rows,
		// icons and separators appear below.
		boolean bHasPhone1;
		final String sPhone1Text = getString(R.string.Contact30904_phone1);
		bHasPhone1 = !sPhone1Text.equals("");
		boolean bHasPhone2;
		final String sPhone2Text = getString(R.string.Contact30904_phone2);
		bHasPhone2 = !sPhone2Text.equals("");
		boolean bHasPhone3;
		final String sPhone3Text = getString(R.string.Contact30904_phone3);
		bHasPhone3 = !sPhone3Text.equals("");
		boolean bHasPhone4;
		final String sPhone4Text = getString(R.string.Contact30904_phone4);
		bHasPhone4 = !sPhone4Text.equals("");
		String sEmailText = getString(R.string.Contact30904_email);
		if (!sEmailText.equals("")) {
			bHasEmail = true;
		}
		final String sWebsiteText = getString(R.string.Contact30904_website_url);
		if (!sWebsiteText.equals("")) {
			bHasWebsite = true;
		}
		String sAddressText = getString(R.string.Contact30904_address_text);
		if (!sAddressText.equals("")) {
			bHasAddress = true;
		}
		final String sAddressCoordinates = getString(R.string.Contact30904_address_coordinates);
		String sDescriptionText = getString(R.string.Contact30904_description);
		if (!sDescriptionText.equals("")) {
			bHasDescription = true;
		}

		// Phone 1

		RelativeLayout phone1Layout;
		TextView phone1;
		TextView phone1Label;
		String sPhoneLabel;
		if (bHasPhone1) {
			phone1Layout = findViewById(R.id.phone1Layout);
			phone1 = findViewById(R.id.phone1);
			phone1Label = findViewById(R.id.phone1Label);
			findViewById(R.id.phone1Icon);
			if (phone1Layout != null) {
				phone1Layout.setVisibility(View.VISIBLE);
				if (phone1 != null) {
					phone1.setText(sPhone1Text);
				}
				sPhoneLabel = getString(R.string.Contact30904_phone1_label);
				if (phone1Label != null) {
					phone1Label.setText(sPhoneLabel);
				}
				// The listener captures the final phone string, so a click passes the exact text
				// shown in the row.
				phone1Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentUtils.invokeCall(Contact30904.this, sPhone1Text);
					}
				});
			}
		}

		// Phone 2

		RelativeLayout phone2Layout;
		TextView phone2;
		TextView phone2Label;
		ImageView phone2Icon;
		if (bHasPhone2) {
			phone2Layout = findViewById(R.id.phone2Layout);
			phone2 = findViewById(R.id.phone2);
			phone2Label = findViewById(R.id.phone2Label);
			phone2Icon = findViewById(R.id.phone2Icon);
			if (phone2Layout != null) {
				phone2Layout.setVisibility(View.VISIBLE);
				if (phone2 != null) {
					phone2.setText(sPhone2Text);
				}
				sPhoneLabel = getString(R.string.Contact30904_phone2_label);
				if (phone2Label != null) {
					phone2Label.setText(sPhoneLabel);
				}
				if (phone2Icon != null) {
					// The phone 2 icon is made visible only when phone 1 is absent. For example,
					// with phones 2 and 4 set, phone 2 shows its icon and phone 4 does not.
					if (!bHasPhone1) {
						phone2Icon.setVisibility(View.VISIBLE);
					}
				}
				phone2Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentUtils.invokeCall(Contact30904.this, sPhone2Text);
					}
				});
			}
		}

		// Phone 3

		RelativeLayout phone3Layout;
		TextView phone3;
		TextView phone3Label;
		ImageView phone3Icon;
		if (bHasPhone3) {
			phone3Layout = findViewById(R.id.phone3Layout);
			phone3 = findViewById(R.id.phone3);
			phone3Label = findViewById(R.id.phone3Label);
			phone3Icon = findViewById(R.id.phone3Icon);
			if (phone3Layout != null) {
				phone3Layout.setVisibility(View.VISIBLE);
				if (phone3 != null) {
					phone3.setText(sPhone3Text);
				}
				sPhoneLabel = getString(R.string.Contact30904_phone3_label);
				if (phone3Label != null) {
					phone3Label.setText(sPhoneLabel);
				}
				if (phone3Icon != null) {
					// Phone 3's icon is shown only when neither phone 1 nor phone 2 is present.
					if ((!bHasPhone1) && (!bHasPhone2)) {
						phone3Icon.setVisibility(View.VISIBLE);
					}
				}
				phone3Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentUtils.invokeCall(Contact30904.this, sPhone3Text);
					}
				});
			}
		}

		// Phone 4

		RelativeLayout phone4Layout;
		TextView phone4;
		TextView phone4Label;
		ImageView phone4Icon;
		if (bHasPhone4) {
			phone4Layout = findViewById(R.id.phone4Layout);
			phone4 = findViewById(R.id.phone4);
			phone4Label = findViewById(R.id.phone4Label);
			phone4Icon = findViewById(R.id.phone4Icon);
			if (phone4Layout != null) {
				phone4Layout.setVisibility(View.VISIBLE);
				if (phone4 != null) {
					phone4.setText(sPhone4Text);
				}
				sPhoneLabel = getString(R.string.Contact30904_phone4_label);
				if (phone4Label != null) {
					phone4Label.setText(sPhoneLabel);
				}
				if (phone4Icon != null) {
					// Phone 4's icon is shown only when it is the sole phone present.
					if ((!bHasPhone1) && (!bHasPhone2)	&& (!bHasPhone3)) {
						phone4Icon.setVisibility(View.VISIBLE);
					}
				}
				phone4Layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentUtils.invokeCall(Contact30904.this, sPhone4Text);
					}
				});
			}
		}

		// The phone separator appears only when a phone group exists and an email, website or
		// address row follows it. The description is not counted here because it has its own
		// separator.
		if ((bHasPhone1) || (bHasPhone2) || (bHasPhone3) || (bHasPhone4)) {
			if ((bHasEmail) || (bHasWebsite) || (bHasAddress)) {
				View phoneSeparator = findViewById(R.id.phoneSeparator);
				if (phoneSeparator != null) {
					phoneSeparator.setVisibility(View.VISIBLE);
				}
			}
		}

		// Email
		RelativeLayout emailLayout;
		TextView email;
		if (bHasEmail) {
			emailLayout = findViewById(R.id.emailLayout);
			email = findViewById(R.id.email);
			findViewById(R.id.emailIcon);
			if (emailLayout != null) {
				emailLayout.setVisibility(View.VISIBLE);
				if (email != null) {
					email.setText(sEmailText);
				}
				// A final copy of the email text gives the anonymous listener a value it can
				// capture.
				final String finalSEmailText = sEmailText;
				emailLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IntentUtils.invokeEmail(Contact30904.this, finalSEmailText, "", "");
					}
				});
				// The email separator is shown only if a website or address row comes after it.
				if ((bHasWebsite) || (bHasAddress)) {
					View emailSeparator = findViewById(R.id.emailSeparator);
					if (emailSeparator != null) {
						emailSeparator.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// Website

		RelativeLayout websiteLayout;
		TextView website;
		if (bHasWebsite) {
			websiteLayout = findViewById(R.id.websiteLayout);
			website = findViewById(R.id.website);
			findViewById(R.id.websiteIcon);
			if (websiteLayout != null) {
				websiteLayout.setVisibility(View.VISIBLE);
				if (website != null) {
					website.setText(sWebsiteText);
				}
				websiteLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// If no app can open the URL, the exception is caught and a toast is shown
						// instead of crashing the activity.
						try {
							IntentUtils.openUrlInDefaultBrowserWithFallback(Contact30904.this, sWebsiteText);
						} catch (android.content.ActivityNotFoundException e) {
							Toast.makeText(Contact30904.this,
									R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				// The website separator is shown only when an address row follows.
				if (bHasAddress) {
					View websiteSeparator = findViewById(R.id.websiteSeparator);
					if (websiteSeparator != null) {
						websiteSeparator.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// Address
		RelativeLayout addressLayout;
		TextView address;
		if (bHasAddress) {
			addressLayout = findViewById(R.id.addressLayout);
			address = findViewById(R.id.addressText);
			findViewById(R.id.addressIcon);
			if (addressLayout != null) {
				addressLayout.setVisibility(View.VISIBLE);
				if (address != null) {
					// The displayed address keeps its HTML formatting, while the map and contact
					// paths use the plain-text form.
					address.setText(Html.fromHtml(sAddressText));
				}
				final String finalSAddressText = sAddressText;
				addressLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The map label falls back to the plain address text when the title is
						// empty. Coordinates, when given, take priority over the address text.
						String sLabel = sTitleText;
						if (sLabel.equals("")) sLabel = Html.fromHtml(finalSAddressText).toString();
						if (!sAddressCoordinates.equals("")) {
							IntentUtils.invokeMapCoordinates(Contact30904.this, sAddressCoordinates, sLabel);
						} else {
							IntentUtils.invokeMapAddress(Contact30904.this, Html.fromHtml(finalSAddressText).toString(), sLabel);
						}
					}
				});
			}
		}

		// Description
		TextView description;
		View descriptionSeparator;
		if (bHasDescription) {
			description = findViewById(R.id.description);
			descriptionSeparator = findViewById(R.id.descriptionSeparator);
			if (descriptionSeparator != null) {
				// The description separator appears only when at least one other row is present
				// above it, so a description on its own has no leading line.
				if (bHasPhone1 || bHasPhone2 || bHasPhone3 || bHasPhone4 || bHasEmail || bHasWebsite || bHasAddress) {
					descriptionSeparator.setVisibility(View.VISIBLE);
				}
			}
			if (description != null) {
				description.setVisibility(View.VISIBLE);
				// The description is shown as rendered HTML.
				description.setText(Html.fromHtml(sDescriptionText));
			}
		}
		
		// Content ad		

		AdManager.insertBannerAd(this, findViewById(R.id.contentAdLayout), false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu is inflated before the add-contact item is looked up, since findItem can only
		// return items already in the menu.
		inflater.inflate(R.menu.contact_us_options_menu, menu);
		mAddContactAction = menu.findItem(R.id.add_contact);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Only the add-contact item is handled here; every other item goes to the base class.
			case R.id.add_contact:
				addToContacts();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onToolbarSwatchReady(int color, int secondaryColor) {
		// A colour of 0 skips tinting, so the icons keep their own colours. SRC_IN keeps each
		// icon's alpha and paints its opaque pixels in the given colour.
		if (color != 0) {
			// All seven icons are tinted, including those in rows that stay hidden. Each lookup is
			// null-checked in case the layout lacks that id.
			ImageView phone1Icon = findViewById(R.id.phone1Icon);
			if (phone1Icon != null) {
				phone1Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			ImageView phone2Icon = findViewById(R.id.phone2Icon);
			if (phone2Icon != null) {
				phone2Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			ImageView phone3Icon = findViewById(R.id.phone3Icon);
			if (phone3Icon != null) {
				phone3Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			ImageView phone4Icon = findViewById(R.id.phone4Icon);
			if (phone4Icon != null) {
				phone4Icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			ImageView emailIcon = findViewById(R.id.emailIcon);
			if (emailIcon != null) {
				emailIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			ImageView websiteIcon = findViewById(R.id.websiteIcon);
			if (websiteIcon != null) {
				websiteIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			ImageView addressIcon = findViewById(R.id.addressIcon);
			if (addressIcon != null) {
				addressIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	@Override
	protected void setContentView() {
		// Supplies the layout that every view id looked up in this activity is expected to come
		// from.
		setContentView(R.layout.contact_us_main);
	}
}
