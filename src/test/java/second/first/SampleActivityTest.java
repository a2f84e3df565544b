/*
 * Drives the main screen as its user would on Robolectric. The activity is started from the
 * manifest's launcher intent and views are clicked only while shown. Each action is checked by
 * what it leaves behind: a tel: call, a permission request, a contact pick, a share chooser, the
 * clipboard or a toast. grant() gives every permission before each test, and one test denies them
 * again to see the requests. Contacts answers the activity's contact queries with fixed rows so a
 * picked contact's number can be checked.
 */
package second.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
	/**
	 * The order matters. The permission test pairs PERMISSIONS[i] with its i-th action: call goes
	 * with Transfer's send button, camera with the scan button and contacts with the contact
	 * picker.
	 */
	static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};

	/** The user has let the app call, use the camera and read the contacts. */
	@Before
	public void grant() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	/** Starts the activity that the manifest's launcher entry names, as the launcher does. */
	static SampleActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is read from the launch intent, so the test follows whatever the manifest
		// names. The cast to SampleActivity fails if that is another activity.
		Class<?> main = Class.forName(launcher.getComponent().getClassName());
		return (SampleActivity) Robolectric.buildActivity(main.asSubclass(Activity.class), launcher).setup().get();
	}

	/** Clicks a view as a user can: only one that is on screen. */
	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown is false if the view or any ancestor is not visible, so a click on a hidden
		// panel's button fails with the view's resource name.
		assertEquals("not on screen: " + a.getResources().getResourceEntryName(id), true, v.isShown());
		v.performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** The number the activity dialed last, as its tel: URI. */
	private static String dialed(Activity a) {
		// Each call takes the next started intent off Robolectric's queue, so an earlier intent
		// left unread would be returned here instead.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing was dialed", call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().toString();
	}

	@Test
	public void launcherOpensTheMainScreen() throws Exception {
		SampleActivity a = launch();
		// At launch only the main panel, the top buttons and the menus show; every option panel is
		// hidden.
		for (int id : new int[] {R.id.layoutmain, R.id.button, R.id.button2, R.id.button3, R.id.button4, R.id.menu1, R.id.menu2, R.id.menu3})
			assertEquals(true, shown(a, id));
		for (int id : new int[] {R.id.layoutb, R.id.layoutc, R.id.layoutd, R.id.Teleoptions1, R.id.Teleoptions2, R.id.Teleoptions3,
				R.id.layoute, R.id.layoutf, R.id.layouth, R.id.layouti, R.id.layoutj, R.id.layoutk})
			assertEquals(false, shown(a, id));
	}

	@Test
	public void eachActionAsksForItsPermissionFirst() throws Exception {
		// This overrides the grant made before the test, so each action below has to ask.
		shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
		SampleActivity a = launch();
		int[] actions = {R.id.buttonSend1, R.id.button, R.id.imageButtonContacts};
		for (int i = 0; i < actions.length; i++) {
			// Transfer is reopened each round so that every action's view is on screen.
			click(a, R.id.button2);
			click(a, actions[i]);
			// only the question starts, and the user says no
			assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
			assertNull(shadowOf(a).getNextStartedActivity());
			ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
			// Each action asks for just its own permission.
			assertArrayEquals(new String[] {PERMISSIONS[i]}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
			// A cancelled result stands for the user refusing.
			shadowOf(a).receiveResult(asked.intent, Activity.RESULT_CANCELED, new Intent());
		}
	}

	@Test
	public void buttonsShowTheirPanels() throws Exception {
		SampleActivity a = launch();
		// the buttons clicked in turn show the last one's panel and hide the others of its group;
		// Transfer, Call me back and Scan card stay at hand while any of their panels shows
		int[][][] groups = {
				{{R.id.button2, R.id.layoutb}, {R.id.button3, R.id.layoutc}, {R.id.button, R.id.layoutd}, {R.id.button2, R.id.layoutb}},
				{{R.id.menu1, R.id.Teleoptions1}, {R.id.menu2, R.id.Teleoptions2}, {R.id.menu3, R.id.Teleoptions3}},
				{{R.id.menu2, R.id.Teleoptions2a, R.id.layoute}, {R.id.menu2, R.id.Teleoptions2b, R.id.layoutf}, {R.id.menu2, R.id.Teleoptions2c, R.id.layouth},
						{R.id.menu3, R.id.Teleoptions3a, R.id.layouti}, {R.id.menu3, R.id.Teleoptions3b, R.id.layoutj}, {R.id.menu3, R.id.Teleoptions3c, R.id.layoutk}}};
		// Each entry lists the views to click in order, ending with the panel that must then show.
		// For example, menu2 then Teleoptions2a shows layoute and hides layoutf, layouth and the
		// menu3 panels.
		for (int[][] group : groups)
			for (int[] c : group) {
				for (int i = 0; i < c.length - 1; i++)
					click(a, c[i]);
				for (int[] other : group)
					assertEquals(other[other.length - 1] == c[c.length - 1], shown(a, other[other.length - 1]));
				// Whichever panel shows, the main panel is hidden.
				assertEquals(false, shown(a, R.id.layoutmain));
			}
		for (int id : new int[] {R.id.button, R.id.button2, R.id.button3, R.id.button4, R.id.menu1, R.id.menu2, R.id.menu3})
			assertEquals(true, shown(a, id));
		// a package panel hides the main panels; a menu hides the package panels
		assertEquals(false, shown(a, R.id.layoutd));
		click(a, R.id.menu1);
		// After the last group layoutk is showing, and opening menu1 hides it.
		assertEquals(false, shown(a, R.id.layoutk));
	}

	@Test
	public void transferDialsReceiverAndAmountThenEmptiesTheReceiver() throws Exception {
		SampleActivity a = launch();
		click(a, R.id.button2);
		type(a, R.id.receivernumber, "0911223344");
		type(a, R.id.amount, "10");
		click(a, R.id.buttonSend1);
		// Receiver and amount are joined by * after the code, and the closing # is sent as %23.
		assertEquals("tel:*806*0911223344*10%23", dialed(a));
		assertEquals("", text(a, R.id.receivernumber));
		// Only the receiver is cleared; the amount stays.
		assertEquals("10", text(a, R.id.amount));
	}

	@Test
	public void callMeBackDialsTheNumberThenEmptiesIt() throws Exception {
		SampleActivity a = launch();
		click(a, R.id.button3);
		type(a, R.id.callbacknumber, "0911223344");
		click(a, R.id.buttonSend2);
		assertEquals("tel:*807*0911223344%23", dialed(a));
		assertEquals("", text(a, R.id.callbacknumber));
	}

	@Test
	public void typedCardNumberIsRecharged() throws Exception {
		SampleActivity a = launch();
		click(a, R.id.button);
		// The scan button starts the scanner. Its intent is taken off the queue so that dialed()
		// then finds the call.
		shadowOf(a).getNextStartedActivity(); // the scanner, left with no result
		type(a, R.id.textView, "12345678901234");
		click(a, R.id.buttonSend3);
		assertEquals("tel:*805*12345678901234%23", dialed(a));
	}

	@Test
	public void everyPackageOptionDialsItsOwnCode() throws Exception {
		SampleActivity a = launch();
		// Each row holds the menu, the panel's button, its option buttons in order and the code
		// prefix. Option i dials the prefix, then i+1, then #; for example, Teleoptions2bc gives
		// tel:*999*1*1*2*3%23.
		Object[][] panels = {
				{R.id.menu2, R.id.Teleoptions2a, new int[] {R.id.Teleoptions2aa, R.id.Teleoptions2ab}, "*999*1*1*1*"},
				{R.id.menu2, R.id.Teleoptions2b, new int[] {R.id.Teleoptions2ba, R.id.Teleoptions2bb, R.id.Teleoptions2bc}, "*999*1*1*2*"},
				{R.id.menu2, R.id.Teleoptions2c, new int[] {R.id.Teleoptions2ca, R.id.Teleoptions2cb, R.id.Teleoptions2cc}, "*999*1*1*3*"},
				{R.id.menu3, R.id.Teleoptions3a, new int[] {R.id.Teleoptions3aa, R.id.Teleoptions3ab}, "*999*1*2*1*"},
				{R.id.menu3, R.id.Teleoptions3b, new int[] {R.id.Teleoptions3ba, R.id.Teleoptions3bb, R.id.Teleoptions3bc}, "*999*1*2*2*"},
				{R.id.menu3, R.id.Teleoptions3c, new int[] {R.id.Teleoptions3ca, R.id.Teleoptions3cb, R.id.Teleoptions3cc}, "*999*1*2*3*"}};
		for (Object[] p : panels) {
			click(a, (Integer) p[0]);
			click(a, (Integer) p[1]);
			int[] options = (int[]) p[2];
			for (int i = 0; i < options.length; i++) {
				click(a, options[i]);
				assertEquals("tel:" + p[3] + (i + 1) + "%23", dialed(a));
			}
		}
	}

	@Test
	public void giftNumbersAreCopiedToTheClipboard() throws Exception {
		SampleActivity a = launch();
		click(a, R.id.menu1);
		int[][] gifts = {{R.id.giftreceivernumber4, R.id.receiver4}, {R.id.giftreceivernumber5, R.id.receiver5}, {R.id.giftreceivernumber6, R.id.receiver6}};
		for (int i = 0; i < gifts.length; i++) {
			// A different number per field shows that each copy came from its own field.
			type(a, gifts[i][0], "091122334" + i);
			click(a, gifts[i][1]);
			ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip carries the label "label", and its one item holds the typed number.
			assertEquals("label", clipboard.getPrimaryClip().getDescription().getLabel());
			assertEquals("091122334" + i, clipboard.getPrimaryClip().getItemAt(0).getText());
			// The toast text is checked after every copy.
			assertEquals("ቁጥሩ ተይዟል፣ የቁጥር ማስገቢያው ሳጥን ሲመጣልዎ ተጭነው ያስገቡት!", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The phone's contacts, as Android's contacts provider gives them: contact 7 has one number, 8 none. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The phone query selects by contact id in args[0], and only contact 7 gets a row.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
				if ("7".equals(args[0]))
					phones.addRow(new Object[] {"+251 911 22 33 44"});
				return phones;
			}
			// Any other URI is taken as one contact whose id is the URI's last segment.
			// HAS_PHONE_NUMBER is "1" only for 7.
			MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
			String id = uri.getLastPathSegment();
			contact.addRow(new Object[] {id, "7".equals(id) ? "1" : "0"});
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedContactNumberFillsTheMatchingField() throws Exception {
		// Registered under the contacts authority, so the activity's contact queries reach
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SampleActivity a = launch();
		// Each row holds the button that opens the panel, the picker, the request code the pick
		// must carry and the field it fills.
		int[][] pickers = {{R.id.button2, R.id.imageButtonContacts, 22, R.id.receivernumber}, {R.id.button3, R.id.imageButtonContacts1, 33, R.id.callbacknumber},
				{R.id.menu1, R.id.imageButtonContacts6, 44, R.id.giftreceivernumber4}, {R.id.menu1, R.id.imageButtonContacts7, 55, R.id.giftreceivernumber5},
				{R.id.menu1, R.id.imageButtonContacts8, 66, R.id.giftreceivernumber6}};
		for (int[] p : pickers) {
			click(a, p[0]);
			click(a, p[1]);
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
			assertEquals(p[2], pick.requestCode);
			// Contact 7's one number, +251 911 22 33 44, is the source of the expected 0911223344.
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
			// +251 becomes 0 and the spaces go
			assertEquals("0911223344", text(a, p[3]));
		}
	}

	@Test
	public void contactWithoutNumberLeavesTheFieldAsItWas() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SampleActivity a = launch();
		click(a, R.id.button2);
		type(a, R.id.receivernumber, "0900000000");
		click(a, R.id.imageButtonContacts);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		// Contact 8 reports no number, so the typed text stays.
		assertEquals("0900000000", text(a, R.id.receivernumber));
	}

	@Test
	public void shareOffersTheAppThroughAChooser() throws Exception {
		SampleActivity a = launch();
		click(a, R.id.button4);
		// The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND to be shared.
		// Its subject and text are checked as given.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("ስጦታ", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("በቴሌቻርጅ የሞባየል ካርድዎን ካሜራዎን በመጠቀም ብቻ ቻርጅ ያድርጉ! https://play.google.com/store/apps/details?id=com.example.topup",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
