/*
 * Shows a settings screen of four cards (date of birth, name, gender, temperature units) and
 * writes their values to preferences when the save action is chosen. onAttach stores the host
 * activity in mActivity, onCreateView builds the cards, and onActivityCreated shows the disclaimer
 * dialog while AppPreferences reports a first install. The save action reads the package-private
 * view fields and units without null checks, so they must be set before it runs. A changed birth
 * date yields a star sign, a horoscope fetch and an under-thirteen flag, a units change starts a
 * weather fetch, and the activity then finishes. The disclaimer and privacy dialogs route their
 * buttons to small listener classes that hold this fragment and use its mActivity.
 */
package com.jalrofen.memotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import it.gmariotti.cardslib.library.view.CardView;

public final class SettingsFragment extends Fragment {

	/**
	 * Each card pairs a CardView found in the layout with a content object built in onCreateView
	 * and handed over through setCard.
	 */
	private DateOfBirthCard dobCardContent;
	private CardView dobCard;
	/**
	 * The save action treats this picker's month as zero-based, comparing it directly with
	 * Time.month and adding one before storing.
	 */
	CustomDatePicker datePicker;
	private NameCard nameCardContent;
	private CardView nameCard;
	private GenderCard genderCardContent;
	private CardView genderCard;
	private UnitsCard unitsCardContent;
	private CardView unitsCard;
	/**
	 * Name, gender and unit views read by the save action without null checks, so they must refer
	 * to views before that action runs.
	 */
	EditText nameInput;
	RadioButton maleButton;
	RadioButton femaleButton;
	RadioButton celsiusButton;
	RadioButton fahrenheitButton;

	/**
	 * Units value the save action compares with the newly chosen "metric" or "imperial"; it starts
	 * null and must be set before saving, since matches is called on it.
	 */
	String units = null;

	/** The hosting activity while the fragment is attached. */
	FragmentActivity mActivity;

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a FragmentActivity; the cards, the
		// dialogs and their listeners all use this field.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.fragment_settings_layout, container, false);
		// The findViewById results are cast unchecked; a layout lacking one of these ids makes the
		// matching setCard call below throw.
		dobCard = (CardView) view.findViewById(R.id.cardDOB);
		nameCard = (CardView) view.findViewById(R.id.cardCompName);
		genderCard = (CardView) view.findViewById(R.id.cardGender);
		unitsCard = (CardView) view.findViewById(R.id.cardUnits);

		// The cards receive both this fragment and the activity, which is non-null here because
		// onAttach runs before onCreateView.
		dobCardContent = new DateOfBirthCard(this, mActivity);
		dobCardContent.setInnerLayout(R.layout.card_date_picker_layout);
		dobCard.setCard(dobCardContent);

		nameCardContent = new NameCard(this, mActivity);
		nameCardContent.setInnerLayout(R.layout.card_composer_name_layout);
		nameCard.setCard(nameCardContent);

		genderCardContent = new GenderCard(this, mActivity);
		genderCardContent.setInnerLayout(R.layout.card_gender_layout);
		genderCard.setCard(genderCardContent);

		unitsCardContent = new UnitsCard(this, mActivity);
		unitsCardContent.setInnerLayout(R.layout.card_units_layout);
		unitsCard.setCard(unitsCardContent);

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// show the disclaimer on first install
		if (AppPreferences.isFirstInstall(mActivity)) {
			// This runs each time the activity is created, so while isFirstInstall stays true the
			// disclaimer appears again, for example after a rotation recreates the activity.
			showDisclaimer();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.activity_settings_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The four handled items return true at the end; any other item is passed to the
		// superclass.
		switch (item.getItemId()) {
			// action with ID action_save was selected
			case R.id.action_save:

				if (DebugLog.debugEnabled) {
					Log.v("memotion", "actionbar button pressed: save");
				}

				// name
				String value = nameInput.getText().toString();
				// isEmpty runs before trim, so an empty field keeps the stored name, while a field
				// of only spaces passes and is stored as an empty string.
				if (!TextUtils.isEmpty(value)) {
					if (DebugLog.debugEnabled) {
						Log.d("memotion", "value: " + value);
					}
					Context ctx = mActivity.getApplicationContext();
					value = value.trim();
					// Same private memotionPref file that DisclaimerAcceptListener and the minor
					// flag below write to.
					SharedPreferences prefs = ctx.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("author_name", value);
					editor.commit();
				}

				// dob
				final int day = datePicker.getDayOfMonth();
				final int month = datePicker.getMonth();
				final int year = datePicker.getYear();
				if (DebugLog.debugEnabled) {
					Log.d("memotion", "Date: " + day + " : " + (month + 1) + " : " + year);
				}
				// a date of birth equal to today is treated as not set
				final Time today = new Time(Time.getCurrentTimezone());
				// When the picked day, month and year all equal today, nothing in the date branch
				// runs: no star sign, no horoscope fetch and no minor update.
				today.setToNow();
				if ((day == today.monthDay) && (month == today.month) && (year == today.year)) {
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Date of birth saved as today - ignored.");
					}
				} else if ((day == AppPreferences.getDobDay(mActivity)) && (month == AppPreferences.getDobMonth(mActivity)) && (year == AppPreferences.getDobYear(mActivity))) {
					// Raw picker values are compared with the stored day, month and year; a match
					// skips the sign, the fetch and the minor update.
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Date of birth unchanged");
					}
				} else {
					// the date has changed, so the star sign is updated
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Date of birth changed");
					}
					// Picker months are zero-based, so January arrives as 0 and becomes 1 here;
					// setDob receives this one-based month.
					final int dobMonth = month + 1;
					// Each branch covers the end of one month and the start of the next, and day >
					// 0 excludes day 0. Example: picker month 0 and day 20 give dobMonth 1, which
					// fails here (day <= 19) and matches Aquarius next; day 19 would give
					// Capricorn.
					if ((dobMonth == 12 && day >= 22 && day <= 31) || (dobMonth == 1 && day > 0 && day <= 19)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Capricorn");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Capricorn");
					} else if ((dobMonth == 1 && day >= 20 && day <= 31) || (dobMonth == 2 && day > 0 && day <= 17)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Aquarius");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Aquarius");
					} else if ((dobMonth == 2 && day >= 18 && day <= 29) || (dobMonth == 3 && day > 0 && day <= 19)) {
						// Pisces accepts February days up to 29 in every year.
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Pisces");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Pisces");
					} else if ((dobMonth == 3 && day >= 20 && day <= 31) || (dobMonth == 4 && day > 0 && day <= 19)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Aries");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Aries");
					} else if ((dobMonth == 4 && day >= 20 && day <= 30) || (dobMonth == 5 && day > 0 && day <= 20)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Taurus");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Taurus");
					} else if ((dobMonth == 5 && day >= 21 && day <= 31) || (dobMonth == 6 && day > 0 && day <= 20)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Gemini");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Gemini");
					} else if ((dobMonth == 6 && day >= 21 && day <= 30) || (dobMonth == 7 && day > 0 && day <= 22)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Cancer");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Cancer");
					} else if ((dobMonth == 7 && day >= 23 && day <= 31) || (dobMonth == 8 && day > 0 && day <= 22)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Leo");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Leo");
					} else if ((dobMonth == 8 && day >= 23 && day <= 31) || (dobMonth == 9 && day > 0 && day <= 22)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Virgo");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Virgo");
					} else if ((dobMonth == 9 && day >= 23 && day <= 30) || (dobMonth == 10 && day > 0 && day <= 22)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Libra");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Libra");
					} else if ((dobMonth == 10 && day >= 23 && day <= 31) || (dobMonth == 11 && day > 0 && day <= 21)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Scorpio");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Scorpio");
					} else if ((dobMonth == 11 && day >= 22 && day <= 30) || (dobMonth == 12 && day > 0 && day <= 21)) {
						if (DebugLog.debugEnabled) {
							Log.d("memotion", "Star sign Sagittarius");
						}
						AppPreferences.setDob(mActivity.getApplicationContext(), day, dobMonth, year, "Sagittarius");
					} else {
						// Reached only when no range matches, such as day 0 or a day past a
						// month's listed bound; no date of birth is stored, yet the horoscope
						// fetch and minor check below still run.
						if (DebugLog.debugEnabled) {
							Log.w("memotion", "Star sign unknown star sign");
						}
					}
					// fetch the horoscope for the new sign
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// executeOnExecutor exists from API 11 on, where plain execute runs tasks
						// one at a time; the thread pool lets this fetch run beside other tasks.
						// Older versions fall back to execute, which there already uses a pool.
						new HoroscopeFetchTask(mActivity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new HoroscopeFetchTask(mActivity.getApplicationContext()).execute();
					}

					// check whether the user is under thirteen
					final Time today2 = new Time(Time.getCurrentTimezone());
					today2.setToNow();
					final int currentYear = today2.year;
					// Age counts calendar years only, so a birth year exactly 13 back needs the
					// month and day checks below; a future birth year gives a negative age and
					// counts as under thirteen.
					final int age = currentYear - year;
					boolean underThirteen = false;
					if (DebugLog.debugEnabled) {
						Log.v("memotion", "underThirteen: " + currentYear + " - " + year + " = " + age);
					}
					if (age < 13) {
						if (DebugLog.debugEnabled) {
							Log.v("memotion", "underThirteen: less than year 12");
						}
						underThirteen = true;
					} else if (age == 13) {
						if (DebugLog.debugEnabled) {
							Log.v("memotion", "underThirteen: year 13");
						}
						// At age 13 the user is under thirteen only if this year's birthday is
						// still ahead. Example: today is day 5 of month 2 and the birth is day 10
						// of month 2, so the month is the same and 10 > 5 gives true; a birth on
						// day 5 leaves false, so the birthday itself counts as thirteen.
						if (month > today2.month) {
							if (DebugLog.debugEnabled) {
								Log.v("memotion", "underThirteen: year 13: not month");
							}
							underThirteen = true;
						} else if (month == today2.month) {
							if (DebugLog.debugEnabled) {
								Log.v("memotion", "underThirteen: year 13: same month");
							}
							if (day > today2.monthDay) {
								if (DebugLog.debugEnabled) {
									Log.v("memotion", "underThirteen: year 13: same month: not day");
								}
								underThirteen = true;
							}
						}
					}
					// The static ActivityMainFragment.isMinor is updated for the running process,
					// and the same value is saved under "minor" in preferences so it persists
					// across restarts.
					ActivityMainFragment.isMinor = underThirteen;
					Context ctx = mActivity;
					boolean minorState = ActivityMainFragment.isMinor;
					SharedPreferences prefs = ctx.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("minor", minorState);
					editor.commit();
				}

				// gender
				if (femaleButton.isChecked()) {
					if (DebugLog.debugEnabled) {
						Log.d("memotion", "gender: Female");
					}
					AppPreferences.setUserSex(mActivity, "F");
				} else if (maleButton.isChecked()) {
					if (DebugLog.debugEnabled) {
						Log.d("memotion", "gender: Male");
					}
					AppPreferences.setUserSex(mActivity, "M");
				} else {
					if (DebugLog.debugEnabled) {
						Log.d("memotion", "gender: Unknown");
					}
					// Neither button checked saves "U"; unlike the name and date, gender is
					// written on every save.
					AppPreferences.setUserSex(mActivity, "U");
				}

				// temperature units
				boolean changed = false;
				// Any state other than Celsius checked, including no selection, saves "imperial".
				if (celsiusButton.isChecked()) {
					if (DebugLog.debugEnabled) {
						Log.d("memotion", "Units: Celsius");
					}
					AppPreferences.setTemperatureUnits(mActivity, "metric");
					// matches tests the whole string as a regular expression; with this plain
					// literal it is true only when units is exactly "metric".
					if (!units.matches("metric")) {
						changed = true;
					} else {
						changed = false;
					}
				} else {
					if (DebugLog.debugEnabled) {
						Log.d("memotion", "Units: Fahrenheit");
					}
					AppPreferences.setTemperatureUnits(mActivity, "imperial");
					if (!units.matches("imperial")) {
						changed = true;
					} else {
						changed = false;
					}
				}
				// Only a change of units fetches the weather again, using the same executor choice
				// as the horoscope fetch.
				if (changed) {
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Units updated");
					}
					// units changed, so fetch the weather again in the background
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new WeatherFetchTask(mActivity.getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new WeatherFetchTask(mActivity.getApplicationContext()).execute();
					}
				} else {
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Units unchanged");
					}
				}

				// finish the activity
				mActivity.finish();
				// The commit calls above are synchronous, so those preference writes finish before
				// the activity closes.
				break;
			// action with ID action_disclaimer was selected
			case R.id.action_disclaimer:
				if (DebugLog.debugEnabled) {
					Log.v("memotion", "actionbar button pressed: action_disclaimer");
				}
				// Reopens the same disclaimer dialog as on first launch, with the same Accept and
				// Uninstall handling.
				showDisclaimer();
				break;
			// action with ID action_privacy was selected
			case R.id.action_privacy:
				if (DebugLog.debugEnabled) {
					Log.v("memotion", "actionbar button pressed: action_privacy");
				}
				showPrivacyPolicy();
				break;
			// respond to the action bar's Up/Home button
			case android.R.id.home:
				if (DebugLog.debugEnabled) {
					Log.v("memotion", "actionbar button pressed: home");
				}
				// Up/Home finishes the activity without saving any card values.
				mActivity.finish();
				break;
			default:
				// Fragment's default returns false, so the activity can still handle items this
				// fragment does not.
				return super.onOptionsItemSelected(item);
		}
			// Handled items return true so the event goes no further.
			return true;
	
	}

	/**
	 * Builds and shows a dialog whose text view carries the disclaimer; each call creates a new
	 * dialog and new listeners bound to this fragment.
	 */
	private void showDisclaimer() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setTitle(R.string.disclaimer);

		final TextView disclaimerMessage = new TextView(mActivity);
		disclaimerMessage.setText(R.string.this_application_is_provided_as_is_and_you_use_it_entirely_at_your_own_risk_no_warranties_are_made_as_to_performance_merchantability_fitness_for_a_particular_purpose_or_any_other_warranties_whether_expressed_or_implied_no_oral_or_written_communication_from_or_information_provided_by_the_author_shall_create_a_warranty_under_no_circumstances_shall_the_author_be_liable_for_direct_indirect_special_incidental_or_consequential_damages_resulting_from_the_use_misuse_or_inability_to_use_this_software_use_of_this_program_implies_acceptance_of_these_conditions_and_the_application_privacy_policy_click_hold_to_view_);

		// setTextSize(float) uses scaled pixels, while setPadding takes raw pixels, so the padding
		// does not scale with screen density.
		disclaimerMessage.setTextSize(17);
		// White text is set only below API 11; newer versions keep the theme's default color.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			disclaimerMessage.setTextColor(Color.WHITE);
		}
		disclaimerMessage.setPadding(30, 2, 20, 10);
		// LinkMovementMethod makes any link spans in the text clickable.
		disclaimerMessage.setMovementMethod(LinkMovementMethod.getInstance());
		// A long press on the text opens the privacy policy dialog over this one.
		disclaimerMessage.setOnLongClickListener(new PrivacyLongClickListener(this));

		dialogBuilder.setView(disclaimerMessage);

		// Accept clears the first-install flag; Uninstall and cancelling both open the system
		// uninstall screen. The cancel listener does not fire on button clicks, since those
		// dismiss rather than cancel.
		dialogBuilder.setPositiveButton(R.string.accept, new DisclaimerAcceptListener(this));
		dialogBuilder.setNegativeButton(R.string.uninstall, new DisclaimerUninstallListener(this));
		dialogBuilder.setOnCancelListener(new DisclaimerCancelListener(this));

		dialogBuilder.create().show();

	}

	/**
	 * Package-private so that PrivacyLongClickListener can open it from the disclaimer text; the
	 * privacy menu item also calls it. It is built like showDisclaimer, but a long press here
	 * opens the policy web page.
	 */
	void showPrivacyPolicy() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setTitle(R.string.privacy_policy);

		final TextView policyMessage = new TextView(mActivity);
		// The policy text is an inline literal rather than a string resource, so it is not
		// localized.
		policyMessage
				.setText("In serving you, we may use or store your precise geographic location, if you give us permission to do so. We do not use or share this data for any other purpose. \n\nMany devices will indicate through an icon when location services are operating. We only share this location information with others as approved by you. \n\nWe do not share personally identifiable information (such as name, address, email or phone number) with other companies.\n\nThe Emotion Analysis may be shared with other applications to provide additional context. At present, these applications are as follows:\n\n\u2022 utter!\n\nThis list is subject to change.\n\nWhen the application connects or passes data (on your device) to other third-party applications, we are not responsible for their continued usage of such information. Please refer to the specific application's individual privacy policy to understand how your device and personal data is collected, managed and shared. \n\nWe are not responsible for the content of any external applications, web searches or websites that our application may pass data to, or refer to, either in the form of a suggested link or direct association. \n\nYour gender and date of birth may be shared with Google AdMob through our service for ad targeting. Please check your settings in the Google Play Application, under Google AdMob Ads, for your Android Platform preferences. These individual preferences may allow Google to access the information collected by our application regardless of our individual privacy policy terms. \n\nIn addition, you should consult your Google Services privacy policy, to ensure any preferences concerned with your Android device are suitable to you and are not conflicting with any other individual application privacy policies, such as ours, which may be ignored as a result. \n\nAnalytics companies may access anonymous data (such as your voice data) to help us understand how our services are used. They use this data solely on our behalf in order to improve our service to you. They do not share it except in aggregate form; no data is shared as to any individual user.\n\nWe take steps following the Android Developer Guidelines to secure your personally identifiable information against unauthorized access or disclosure. No security or encryption method can be guaranteed to protect information from hackers or human error.\n\nInformation we collect may be stored or processed on computers located in any country where we do business.\n\n To operate the service, we also may make identifiable and anonymous information available to third parties in these limited circumstances:\n\n(1) with your express consent \n(2) when we have a good faith belief it is required by law \n(3) when we have a good faith belief it is necessary to protect our rights or property\n(4) to any successor or purchaser in a merger, acquisition, liquidation, dissolution or sale of assets. Your consent will not be required for disclosure in these cases, but we will attempt to notify you, to the extent permitted by law to do so.\n\nCOPPA Regulations\n\nThe application makes recordings of the user's voice and if user is under the age of 13 then the COPPA requirements must be considered. \n\nHere is a list of the unique information the application stores without knowing the user's age and what will happen to this information:\n\nName\n\nThe user is requested to enter their name. This name is not pre-populated from any other source.\nThe provided name is embedded within the audio recording.\nThe provided name is not shared with any third party.\nThe provided name could be read by an external source directly from the audio recording.\n\nDate of birth\n\nThe user is requested to enter their date of birth. This date is not pre-populated from any other source.\nThe date of birth is used to fetch astrology information\nThe date of birth may be shared with an advertiser in order that the adverts displayed are suitable for their age range and omit content such as dating and gambling.\nThe date of birth is not embedded within the audio recording.\n\nGender\n\nThe user is requested to enter their gender. The gender is not pre-populated from another source.\nThe gender may be shared with an advertiser for the purpose of relevance.\nThe gender will be provided to Beyond Verbal Communications, for the purposes of analysis research.\nThe gender is not embedded within the audio recording.\n\nLocation\n\nThe location of the user is embedded within the audio recording if the user has declared a date of birth above the age of 13.\n\nDevice Unique Identifier\n\nEach device generates a random number, by which it can be identified purely by matching this random number. This is not the device IMEI number.\nThe device unique identifier will be provided to Beyond Verbal Communications in order that the Emotion Analysis can be collated over time.\nThe device unique identifier is not embedded within the audio recording.\nThe device unique identifier is not an identifiable parameter in isolation.\n\nIf you are concerned as a parent about how this information may have been stored and is being used externally, then you can contact Beyond Verbal Communications and request that all data associated with the device unique identifier is removed from their storage.\n\nIf you are concerned as a parent about where the audio recordings are being stored on the device, or that the information contained in the recordings you deem private or unsafe, you can remove them in the following way:\n\nDelete the directory called Memotion on the device's storage.\n\nIf you wish to discuss any concerns regarding the COPPA regulations and this application, please refer to the About Section for details of how you can get in touch with me.\n\nBeyond Verbal Communications (BVC)\n\nThe collected audio from your voice input will be sent to BVC for the purpose of Emotion Analysis. Additionally, a device unique identifier will be provided with the audio data, so that BVC may collate your Emotion Analysis over time. This unique identifier is generated randomly by the Android Operating System and is NOT the device IMEI number.\n\nThe application may share your gender and age for the purposes of analysis research, as well as the make and model of your device, so that the accuracy and performance of the device hardware can be collated.\n\nPlease refer to the individual privacy policy of BVC (click & hold to view) for information regarding their use of your data. Their privacy policy will be subject to change.\n\nThis recorded audio may be shared with any of the Google, AT&T, Nuance and iSpeech Voice Servers, in order to transcript the audio captured into words. The audio capture is not stored locally on the device. These companies will each have their own privacy policy with regards to the voice data collected and will be subject to change.\n\nIf you do not agree with any of the terms above, please uninstall the application in the usual way.");

		policyMessage.setTextSize(17);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			policyMessage.setTextColor(Color.WHITE);
		}
		policyMessage.setPadding(30, 2, 20, 10);
		policyMessage.setMovementMethod(LinkMovementMethod.getInstance());
		policyMessage.setOnLongClickListener(new PrivacyPolicyLinkListener(this));

		dialogBuilder.setView(policyMessage);

		// Accept only closes the dialog; Uninstall and cancelling launch the system uninstall
		// prompt, as in the disclaimer dialog.
		dialogBuilder.setPositiveButton(R.string.accept, new PrivacyAcceptListener(this));
		dialogBuilder.setNegativeButton(R.string.uninstall, new PrivacyUninstallListener(this));
		dialogBuilder.setOnCancelListener(new PrivacyCancelListener(this));

		dialogBuilder.create().show();

	}

}
