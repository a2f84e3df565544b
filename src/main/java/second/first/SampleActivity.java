/*
 * Runs one screen that switches panels by changing view visibility, fills number fields from the
 * contacts provider or from a card scanner, and places calls with ACTION_CALL. onCreate looks up
 * its views and attaches listeners. Panel listeners only change visibility, while the send and
 * option buttons build a string such as *805*<digits>#, percent-encode it into a tel: URI and
 * start the call. Contact picks and scans come back later through onActivityResult, which tells
 * them apart by request code and writes the outcome into a text field. Calls, contact picks and
 * the scan started from button each call one of the three checkAndRequest methods first and go
 * ahead only when it returns true.
 */
package second.first;

import app.evmerix.CardScanActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the scanned-number field and the button references are fields; every other view lives in a
 * local of onCreate that the anonymous listeners capture.
 */
public class SampleActivity extends Activity
{
	/**
	 * Assigned in onCreate and again in the scanner branch of onActivityResult. buttonSend3 reads
	 * it when clicked, so it must be non-null by then, which holds because onCreate assigns it
	 * before returning.
	 */
	EditText detectednumbre;
	/**
	 * All nine are set in onCreate, but onCreate attaches listeners only to button, button2,
	 * button3 and button4.
	 */
	public Button button;
	public Button button1;
	public Button button2;
	public Button button3;
	public Button button4;
	public Button button5;
	public Button button6;
	public Button button7;
	public Button button8;
	/**
	 * All three request codes equal 1, and code 1 also marks the scanner launch in
	 * onActivityResult. Permission answers arrive through onRequestPermissionsResult, not
	 * onActivityResult, so they never enter the scanner branch.
	 */
	public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
	public final static int REQUEST_ID_MULTIPLE_PERMISSIONS1 = 1;
	public final static int REQUEST_ID_MULTIPLE_PERMISSIONS2 = 1;

	/**
	 * Static, so one value is shared by every instance of the activity and outlives an instance
	 * that is recreated in the same process.
	 */
	public static int first = 0;
	/**
	 * setContentView must run first, because each findViewById below searches the inflated
	 * activity_main hierarchy and would return null without it, making the later
	 * setOnClickListener calls throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState );
		setContentView(R.layout.activity_main);
		button1 =  (Button) findViewById(R.id.button1);
		button2 =  (Button) findViewById(R.id.button2);
		button3 =  (Button) findViewById(R.id.button3);
		button4 =  (Button) findViewById(R.id.button4);
		button5 =  (Button) findViewById(R.id.button5);
		button6 =  (Button) findViewById(R.id.button6);
		button7 =  (Button) findViewById(R.id.button7);
		button8 =  (Button) findViewById(R.id.button8);
		// These locals are final so the anonymous listeners can capture them. menu1 to menu3 and
		// receiver1 to receiver3 are never used inside a listener, so they need not be final.
		final Button to2aa = (Button)findViewById(R.id.Teleoptions2aa);
		final Button to2ab = (Button)findViewById(R.id.Teleoptions2ab);
		final Button to2ba = (Button)findViewById(R.id.Teleoptions2ba);
		final Button to2bb = (Button)findViewById(R.id.Teleoptions2bb);
		final Button to2bc = (Button)findViewById(R.id.Teleoptions2bc);
		final Button to2ca = (Button)findViewById(R.id.Teleoptions2ca);
		final Button to2cb = (Button)findViewById(R.id.Teleoptions2cb);
		final Button to2cc = (Button)findViewById(R.id.Teleoptions2cc);
		final Button to3aa = (Button)findViewById(R.id.Teleoptions3aa);
		final Button to3ab = (Button)findViewById(R.id.Teleoptions3ab);
		final Button to3ba = (Button)findViewById(R.id.Teleoptions3ba);
		final Button to3bb = (Button)findViewById(R.id.Teleoptions3bb);
		final Button to3bc = (Button)findViewById(R.id.Teleoptions3bc);
		final Button to3ca = (Button)findViewById(R.id.Teleoptions3ca);
		final Button to3cb = (Button)findViewById(R.id.Teleoptions3cb);
		final Button to3cc = (Button)findViewById(R.id.Teleoptions3cc);
		final Button to2a = (Button)findViewById(R.id.Teleoptions2a);
		final Button to2b = (Button)findViewById(R.id.Teleoptions2b);
		final Button to2c = (Button)findViewById(R.id.Teleoptions2c);
		final Button to3a = (Button)findViewById(R.id.Teleoptions3a);
		final Button to3b = (Button)findViewById(R.id.Teleoptions3b);
		final Button to3c = (Button)findViewById(R.id.Teleoptions3c);
		Button menu1 = (Button)findViewById(R.id.menu1);
		Button menu2 = (Button)findViewById(R.id.menu2);
		Button menu3 = (Button)findViewById(R.id.menu3);
		Button receiver1 = (Button)findViewById(R.id.receiver4);
		Button receiver2 = (Button)findViewById(R.id.receiver5);
		Button receiver3 = (Button)findViewById(R.id.receiver6);
		final Button buttonSend1 = (Button)findViewById(R.id.buttonSend1);
		final Button buttonSend2 = (Button)findViewById(R.id.buttonSend2);
		final Button buttonSend3 = (Button)findViewById(R.id.buttonSend3);

		// Each image button opens the contacts picker with its own request code: 22, 33, 44, 55 or
		// 66. onActivityResult uses that code to pick the field that receives the number.
		final ImageButton ig=  (ImageButton)findViewById(R.id.imageButtonContacts);
		final ImageButton ig1=  (ImageButton)findViewById(R.id.imageButtonContacts1);
		final ImageButton ig2 =  (ImageButton)findViewById(R.id.imageButtonContacts6);
		final ImageButton ig3 =  (ImageButton)findViewById(R.id.imageButtonContacts7);
		final ImageButton ig4 =  (ImageButton)findViewById(R.id.imageButtonContacts8);

		final EditText ReceiverNumber = (EditText)findViewById(R.id.receivernumber);
		final EditText CallBackNumber = (EditText)findViewById(R.id.callbacknumber);
		final EditText Amount = (EditText)findViewById(R.id.amount);
		final EditText GiftReceiverNumber1 = (EditText)findViewById(R.id.giftreceivernumber4);
		final EditText GiftReceiverNumber2 = (EditText)findViewById(R.id.giftreceivernumber5);
		final EditText GiftReceiverNumber3 = (EditText)findViewById(R.id.giftreceivernumber6);
		// to1, to2 and to3 are the option groups switched by menu1 to menu3. layoutb, layoutc,
		// layoutd and layoutmain are switched by button2, button3 and button. layoute to layoutk
		// are the detail panels opened from to2a to to3c.
		final LinearLayout to1 = (LinearLayout)findViewById(R.id.Teleoptions1);
		final LinearLayout to2 = (LinearLayout)findViewById(R.id.Teleoptions2);
		final LinearLayout to3 = (LinearLayout)findViewById(R.id.Teleoptions3);
		final RelativeLayout layoute = (RelativeLayout)findViewById (R.id.layoute);
		final RelativeLayout layoutf = (RelativeLayout)findViewById (R.id.layoutf);
		final RelativeLayout layouth = (RelativeLayout)findViewById (R.id.layouth);
		final RelativeLayout layouti = (RelativeLayout)findViewById (R.id.layouti);
		final RelativeLayout layoutj = (RelativeLayout)findViewById (R.id.layoutj);
		final RelativeLayout layoutk = (RelativeLayout)findViewById (R.id.layoutk);
		final LinearLayout layoutmain = (LinearLayout)findViewById(R.id.layoutmain);
		final RelativeLayout layoutb = (RelativeLayout)findViewById (R.id.layoutb);
		final RelativeLayout layoutc = (RelativeLayout)findViewById (R.id.layoutc);
		final LinearLayout layoutd = (LinearLayout)findViewById(R.id.layoutd);
		// Puts the cursor after any preset text, so typing adds to the end rather than the start.
		ReceiverNumber.setSelection(ReceiverNumber.getText().length());
		CallBackNumber.setSelection(ReceiverNumber.getText().length());
		Amount.setSelection(Amount.getText().length());
		// Each of the six detail buttons hides the four main panels and every detail panel but its
		// own, so one detail panel is left visible: to2a shows layoute, to2b layoutf, to2c
		// layouth, to3a layouti, to3b layoutj and to3c layoutk.
		to2a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layoutc.setVisibility(View.GONE);
				layoutb.setVisibility(View.GONE);
				layoutd.setVisibility(View.GONE);
				layoutmain.setVisibility(View.GONE);
				layoute.setVisibility(View.VISIBLE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
		to2b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layoutc.setVisibility(View.GONE);
				layoutb.setVisibility(View.GONE);
				layoutd.setVisibility(View.GONE);
				layoutmain.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.VISIBLE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
		to2c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layoutc.setVisibility(View.GONE);
				layoutb.setVisibility(View.GONE);
				layoutd.setVisibility(View.GONE);
				layoutmain.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.VISIBLE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
		to3a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layoutc.setVisibility(View.GONE);
				layoutb.setVisibility(View.GONE);
				layoutd.setVisibility(View.GONE);
				layoutmain.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.VISIBLE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
		to3b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layoutc.setVisibility(View.GONE);
				layoutb.setVisibility(View.GONE);
				layoutd.setVisibility(View.GONE);
				layoutmain.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.VISIBLE);
				layoutk.setVisibility(View.GONE);
			}
		});
		to3c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layoutc.setVisibility(View.GONE);
				layoutb.setVisibility(View.GONE);
				layoutd.setVisibility(View.GONE);
				layoutmain.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.VISIBLE);
			}
		});

		// Each menu button shows one option group and hides the other two. It also closes all six
		// detail panels, so switching groups never leaves a detail panel open. layoutb, layoutc,
		// layoutd and layoutmain keep their current visibility.
		menu1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				to1.setVisibility(View.VISIBLE);
				to2.setVisibility(View.GONE);
				to3.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
		// Copies the current text of the first gift field to the clipboard as plain text under the
		// label "label", replacing the previous clip, then shows a long toast. receiver2 and
		// receiver3 do the same for the second and third gift fields. An empty field still places
		// an empty clip.
		receiver1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String he= GiftReceiverNumber1.getText().toString();
				ClipData clip = ClipData.newPlainText("label", he);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getApplicationContext(), "ቁጥሩ ተይዟል፣ የቁጥር ማስገቢያው ሳጥን ሲመጣልዎ ተጭነው ያስገቡት!", Toast.LENGTH_LONG).show();
			}
		});
		receiver2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String he1= GiftReceiverNumber2.getText().toString();
				ClipData clip = ClipData.newPlainText("label", he1);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getApplicationContext(), "ቁጥሩ ተይዟል፣ የቁጥር ማስገቢያው ሳጥን ሲመጣልዎ ተጭነው ያስገቡት!", Toast.LENGTH_LONG).show();
			}
		});
		receiver3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				String he2= GiftReceiverNumber3.getText().toString();
				ClipData clip = ClipData.newPlainText("label", he2);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getApplicationContext(), "ቁጥሩ ተይዟል፣ የቁጥር ማስገቢያው ሳጥን ሲመጣልዎ ተጭነው ያስገቡት!", Toast.LENGTH_LONG).show();
			}
		});

		menu2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				to1.setVisibility(View.GONE);
				to2.setVisibility(View.VISIBLE);
				to3.setVisibility(View.GONE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
		menu3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				to1.setVisibility(View.GONE);
				to2.setVisibility(View.GONE);
				to3.setVisibility(View.VISIBLE);
				layoute.setVisibility(View.GONE);
				layoutf.setVisibility(View.GONE);
				layouth.setVisibility(View.GONE);
				layouti.setVisibility(View.GONE);
				layoutj.setVisibility(View.GONE);
				layoutk.setVisibility(View.GONE);
			}
		});
	    // Builds *806*<receiver>*<amount>#. For receiver 123 and amount 5 this gives *806*123*5#.
	    // If both fields are empty, it gives *806**#.
	    buttonSend1.setOnClickListener(new View.OnClickListener() 
	    {
	    				public void onClick(View arg0)
						{
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							String amount=Amount.getText().toString();
							String receivernumber=ReceiverNumber.getText().toString();                    		
							String FinalNumber="*806*"+receivernumber.toString()+"*"+amount.toString()+"#";
							// Uri.encode keeps the asterisks but turns # into %23, so the example
							// dials tel:*806*123*5%23. An unescaped # would be read as the start
							// of a URI fragment and dropped from the number.
							callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
							// checkAndRequestPermissions1 returns false only when CALL_PHONE is
							// not granted and the SDK level is 23 or more. The call is skipped only
							// in that case.
							if(checkAndRequestPermissions1()) {
								startActivity(callIntent);
							}
							// The receiver field is cleared after every tap, whether or not the
							// call started, so a denied permission also discards the typed number.
							// The amount field keeps its text.
							EditText HN = (EditText) findViewById(R.id.receivernumber);
							HN.setText("");
							
						}
    	});
	    // Builds *807*<callback>#. A callback of 456 gives *807*456#, dialed as tel:*807*456%23.
	    // The callback field is then cleared the same way as the receiver field.
	    buttonSend2.setOnClickListener(new View.OnClickListener() 
	    {
					@Override
					public void onClick(View arg0)
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						String callbacknumber=CallBackNumber.getText().toString();                    		
						String FinalNumber="*807*"+callbacknumber.toString()+"#";
						callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
						if(checkAndRequestPermissions1()) {
							startActivity(callIntent);
						}
						EditText HN1 = (EditText) findViewById(R.id.callbacknumber);
						HN1.setText("");
					}
	    });
	    // Dials *805*<digits># from detectednumbre, the same form the scanner branch dials on its
	    // own. This lets a scanned number be dialed again, edited or not. The field is not
	    // cleared.
	    buttonSend3.setOnClickListener(new View.OnClickListener() 
	    {
					@Override
					public void onClick(View arg0)
					{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						String number=detectednumbre.getText().toString();                    		
						String FinalNumber="*805*"+number.toString()+"#";
						callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
						if(checkAndRequestPermissions1()) {
							startActivity(callIntent);
						}
					}
	    });
         
              
       	// button2 and button3 each show one of layoutb and layoutc and hide the other, plus
       	// layoutd and layoutmain. The option groups and detail panels keep their visibility.
       	button2.setOnClickListener(new View.OnClickListener() 
       	{
								@Override 
								public void onClick(View v)
								{
									layoutc.setVisibility(View.GONE);
									layoutb.setVisibility(View.VISIBLE);
									layoutd.setVisibility(View.GONE);
									layoutmain.setVisibility(View.GONE);
								}
		});
		button3.setOnClickListener(new View.OnClickListener() 
		{
								@Override 
								public void onClick(View v)
								{
									layoutc.setVisibility(View.VISIBLE);
									layoutb.setVisibility(View.GONE);
									layoutd.setVisibility(View.GONE);
									layoutmain.setVisibility(View.GONE);
								}
		});     
		// Sends a text/plain share through the system chooser, with the subject and body taken
		// from the literals below. Nothing comes back to onActivityResult from it.
		button4.setOnClickListener(new View.OnClickListener() 
		{
								@Override
								public void onClick(View v)
								{
									Intent sharingIntent = new Intent(Intent.ACTION_SEND);
									sharingIntent.setType("text/plain");
									String shareBodyText = "በቴሌቻርጅ የሞባየል ካርድዎን ካሜራዎን በመጠቀም ብቻ ቻርጅ ያድርጉ! "+"https://play.google.com/store/apps/details?id=com.example.topup";
									sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "ስጦታ");
									sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
									startActivity(Intent.createChooser(sharingIntent, "Share with"));
								} 
		});
		// If READ_CONTACTS is missing on SDK 23 or later, the check asks for it and returns false,
		// so this tap opens nothing. A later tap, after the user grants it, opens the picker. ig1
		// to ig4 behave the same.
		ig.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v)
								{
									if(checkAndRequestPermissions2()) {
										Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
										// Code 22 sends the chosen contact's number to the
										// receivernumber field in onActivityResult.
										startActivityForResult(intent, 22);
									}
								}
		});
		ig1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkAndRequestPermissions2()) {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 33);
					}
				}
		});
		ig2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkAndRequestPermissions2()) {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 44);
					}
				}
		});
		ig3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkAndRequestPermissions2()) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 55);
				}
			}
		});
		ig4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkAndRequestPermissions2()) {
						Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 66);
					}
				}
		});
		// Each of the sixteen option buttons dials one fixed string. The to2 buttons share the
		// prefix *999*1*1* and the to3 buttons *999*1*2*. The last two digits follow the letters
		// in the button name, with a=1, b=2 and c=3, so to2bc dials *999*1*1*2*3#.
		to2aa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*1*1#";
				// No user input goes into these strings, so whether the call starts depends on the
				// CALL_PHONE check alone.
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2ab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*1*2#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2ba.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*2*1#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2bb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*2*2#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2bc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*2*3#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2ca.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*3*1#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2cb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*3*2#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to2cc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*1*3*3#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		// Same pattern as the to2 buttons, with the *999*1*2* prefix. For example, to3cb dials
		// *999*1*2*3*2#.
		to3aa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*1*1#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3ab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*1*2#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3ba.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*2*1#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3bb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*2*2#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3bc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*2*3#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3ca.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*3*1#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3cb.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*3*2#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
		to3cc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String FinalNumber="*999*1*2*3*3#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( FinalNumber))));
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		});
         	
		// Assigned after the listeners are set. buttonSend3 reads the field only when clicked, so
		// it still sees this assignment.
		detectednumbre = (EditText) findViewById(R.id.textView);
		detectednumbre.setCursorVisible(true);
		detectednumbre.append(""); 


		button = (Button) findViewById(R.id.button);
		// Removes the transformation method, which on default button styles shows the label in
		// capitals, so the label appears exactly as written.
		button.setTransformationMethod(null);
		// Switches to layoutd before the permission check, so the panel changes even when the scan
		// does not start. If CAMERA is missing on SDK 23 or later, the permission is requested and
		// the scanner opens only on a later tap.
		button.setOnClickListener(new View.OnClickListener()
		{
		          @Override
		          public void onClick( View paramAnonymousView )
		          {
		               	layoutd.setVisibility(View.VISIBLE);
		   				layoutc.setVisibility(View.GONE);
		   				layoutb.setVisibility(View.GONE);
		   				layoutmain.setVisibility(View.GONE);
		               	if(checkAndRequestPermissions()) {
							Intent intent = new Intent(SampleActivity.this, CardScanActivity.class);
							// The number that the scanner returns is handled by the code 1 branch
							// at the end of onActivityResult.
							startActivityForResult(intent, REQUEST_ID_MULTIPLE_PERMISSIONS);
						}

		          }
		});

	}
		 /**
		  * This listener opens CardScanActivity with the same request code as the scan button, so its
		  * result is handled by the same branch.
		  */
		 class StartActivityClickListener implements Button.OnClickListener
		    {
		       /**
		        * Unlike the listener on button, this one starts the scanner without checking
		        * CAMERA and changes no panel visibility.
		        */
		       public void onClick(View paramView)
		       {
		          startActivityForResult(new Intent(SampleActivity.this, CardScanActivity.class),  REQUEST_ID_MULTIPLE_PERMISSIONS);
		       }
		    }

	/**
	 * Dispatches on request code: 22, 33, 44, 55 and 66 are contact picks that each fill one text
	 * field, and 1 is a card scan. Every branch also requires RESULT_OK, so a cancelled pick or
	 * scan leaves all fields as they were. The five contact branches follow the same steps and
	 * differ mainly in the field they write.
	 */
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 22 && resultCode == RESULT_OK)
		{
			// getData holds the content URI of the chosen contact row.
			Uri contactData = data.getData();
			
			// The managedQuery cursor is only used to confirm the URI has a row, and the activity
			// manages that cursor. The contact's columns are read from a second query on the same
			// URI.
			Cursor c = this.managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst())
			{
				Uri uri = data.getData();
				Cursor contentCursor = getContentResolver().query(uri, null, null, null, null);

				if (contentCursor.moveToFirst())
				{
					// _ID is the key used to find this contact's phone rows in the Phone query
					// below.
					String id = contentCursor.getString(contentCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

					String hasPhone = contentCursor.getString(contentCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER is read as a string and compared with "1". Any other value,
					// such as "0", leaves the receiver field unchanged.
					if(hasPhone.equalsIgnoreCase("1"))
					{
						// Selects the phone rows whose CONTACT_ID equals the id, which is bound
						// through the ? placeholder. Only the first row is read, so a contact with
						// several numbers gives whichever row the provider returns first.
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
						phones.moveToFirst();
						String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// The number has already been copied into a String, so closing the cursor
						// before using it is harmless.
						phones.close();
						// Convert the international prefix to the local form
						if (contactNumber.contains("+251"))
						{
							// String.replace changes every occurrence, wherever it appears.
							// Example: "+251 11 22" becomes "0 11 22", and the next step turns it
							// into "01122".
							contactNumber=contactNumber.replace("+251","0");
						}
						// \\s+ removes every run of whitespace, tabs included. Dashes and
						// parentheses are kept.
						contactNumber = contactNumber.replaceAll("\\s+","");
						EditText RN = (EditText) findViewById(R.id.receivernumber);
						RN.setText(contactNumber);
					}
				}
				// contentCursor is closed whether or not moveToFirst found a row.
				contentCursor.close();
		        super.onActivityResult(requestCode, resultCode, data);
			}
		}
	
		// Same steps as code 22, for a contact picked through ig1. The number goes to
		// callbacknumber.
		if (requestCode == 33 && resultCode == RESULT_OK) 
		{
			Uri contactData = data.getData();
			
			Cursor c = this.managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) 
			{
				Uri uri = data.getData();
				Cursor contentCursor = getContentResolver().query(uri, null, null, null,null);
				
                if (contentCursor.moveToFirst()) 
                {
                    String id = contentCursor.getString(contentCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = contentCursor.getString(contentCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) 
                    {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", new String[] { id }, null);
                        
                        phones.moveToFirst();
                        String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.close();
                        if (contactNumber.contains("+251"))
                        {
                        	contactNumber=contactNumber.replace("+251","0");
                        }
                        contactNumber = contactNumber.replaceAll("\\s+","");
                        EditText HN = (EditText) findViewById(R.id.callbacknumber);
                        HN.setText(contactNumber);
                    }
                }
                contentCursor.close();
			}
		}
		
		// Same steps for a contact picked through ig2. The number goes to giftreceivernumber4.
		if (requestCode == 44 && resultCode == RESULT_OK) 
		{
			Uri contactData = data.getData();
			
			Cursor c = this.managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) 
			{
				Uri uri = data.getData();
				Cursor contentCursor = getContentResolver().query(uri, null, null, null,null);
				
                if (contentCursor.moveToFirst()) 
                {
                    String id = contentCursor.getString(contentCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = contentCursor.getString(contentCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) 
                    {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", new String[] { id }, null);
                        
                        phones.moveToFirst();
                        String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.close();
                        if (contactNumber.contains("+251"))
                        {
                        	contactNumber=contactNumber.replace("+251","0");
                        }
                        contactNumber = contactNumber.replaceAll("\\s+","");
                        EditText HN = (EditText) findViewById(R.id.giftreceivernumber4);
                        HN.setText(contactNumber);
                    }
                }
                contentCursor.close();
			}
		}
		
		// Same steps for a contact picked through ig3. The number goes to giftreceivernumber5.
		if (requestCode == 55 && resultCode == RESULT_OK) 
		{
			Uri contactData = data.getData();
			
			Cursor c = this.managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) 
			{
				Uri uri = data.getData();
				Cursor contentCursor = getContentResolver().query(uri, null, null, null,null);
				
                if (contentCursor.moveToFirst()) 
                {
                    String id = contentCursor.getString(contentCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = contentCursor.getString(contentCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) 
                    {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", new String[] { id }, null);
                        
                        phones.moveToFirst();
                        String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.close();
                        if (contactNumber.contains("+251"))
                        {
                        	contactNumber=contactNumber.replace("+251","0");
                        }
                        contactNumber = contactNumber.replaceAll("\\s+","");
                        EditText HN = (EditText) findViewById(R.id.giftreceivernumber5);
                        HN.setText(contactNumber);
                    }
                }
                contentCursor.close();
			}
		}
		
		// Same steps for a contact picked through ig4. The number goes to giftreceivernumber6.
		if (requestCode == 66 && resultCode == RESULT_OK) 
		{
			Uri contactData = data.getData();
			
			Cursor c = this.managedQuery(contactData, null, null, null, null);
			if (c.moveToFirst()) 
			{
				Uri uri = data.getData();
				Cursor contentCursor = getContentResolver().query(uri, null, null, null,null);
				
                if (contentCursor.moveToFirst()) 
                {
                    String id = contentCursor.getString(contentCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = contentCursor.getString(contentCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) 
                    {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = ?", new String[] { id }, null);
                        
                        phones.moveToFirst();
                        String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.close();
                        if (contactNumber.contains("+251"))
                        {
                        	contactNumber=contactNumber.replace("+251","0");
                        }
                        contactNumber = contactNumber.replaceAll("\\s+","");
                        EditText HN = (EditText) findViewById(R.id.giftreceivernumber6);
                        HN.setText(contactNumber);
                    }
                }
                contentCursor.close();
			}
		}

		// Code 1 is the scanner branch. Its result is read under the key "detectednumresult", the
		// same key CardScanActivity uses when it returns the number.
		if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && resultCode == RESULT_OK)
		{
			String result = data.getStringExtra("detectednumresult");
			// Scan again until a 14-digit number is detected
			if(result.length() != 14) {
				// The new scan uses the same request code, so its result comes back to this
				// branch. For example, a 13-character result starts the scanner again, while a
				// 14-character one is dialed. The cycle stops once a 14-character result arrives
				// or the scanner returns something other than RESULT_OK.
				Intent intent = new Intent(SampleActivity.this, CardScanActivity.class);
				startActivityForResult(intent, REQUEST_ID_MULTIPLE_PERMISSIONS);
			}
			else if (result != null && result.length() == 14)
			{
				// The field is made visible once a number is scanned, and setSelection puts the
				// cursor after its 14 characters.
				detectednumbre = (EditText) findViewById(R.id.textView);
				detectednumbre.setVisibility(View.VISIBLE);
				detectednumbre.setText(result);
				detectednumbre.setSelection(detectednumbre.getText().length());
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// result now holds the dial string. For 14 digits d it becomes *805*d#, which is
				// 20 characters, and tel:*805*d%23 after encoding.
				result="*805*"+result.toString()+"#";
				callIntent.setData(Uri.parse(String.format("tel:%s", Uri.encode( result))));
				// If CALL_PHONE is missing, the number stays in the field, so buttonSend3 can dial
				// it once the permission is granted.
				if(checkAndRequestPermissions1()) {
					startActivity(callIntent);
				}
			}
		}
	}
	/**
	 * This is the camera counterpart of checkAndRequestPermissions1. It follows the same rule:
	 * false only when CAMERA is missing and the SDK level is 23 or more.
	 */
	public boolean checkAndRequestPermissions() {
		int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		List<String> listPermissionsNeeded = new ArrayList<>();
		// Logs the SDK string at error level, under the tag Version, on every call.
		Log.e("Version",String.valueOf(android.os.Build.VERSION.SDK));
		if (camera != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CAMERA);
		}
		// Build.VERSION.SDK is a string, so Integer.valueOf parses it before the comparison with
		// VERSION_CODES.M, which is 23. The list holds at most one entry, so the isEmpty test only
		// asks whether CAMERA is missing.
		if (!listPermissionsNeeded.isEmpty() && Integer.valueOf(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.M) {

			// The request does not block. The user's answer comes later, so returning false keeps
			// the caller from starting the scanner on this tap.
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}

	/**
	 * This method returns false, after asking for CALL_PHONE, only when that permission is missing
	 * and Build.VERSION.SDK parses as 23 or more. In every other case it returns true.
	 */
	private boolean checkAndRequestPermissions1() {
		// Same steps as the camera check, applied to CALL_PHONE. Every dialing path in onCreate
		// and onActivityResult goes through this method.
		int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
		List<String> listPermissionsNeeded = new ArrayList<>();
		Log.e("Version",String.valueOf(android.os.Build.VERSION.SDK));
		if (callPhone != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
		}
		if (!listPermissionsNeeded.isEmpty() && Integer.valueOf(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.M) {

			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS1);
			return false;
		}
		return true;
	}
	/**
	 * Returns false, after asking for READ_CONTACTS, when that permission is missing and the
	 * parsed SDK level is 23 or more, and true otherwise. The five contact image buttons open the
	 * picker only when it returns true.
	 */
	private boolean checkAndRequestPermissions2() {
		int contacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		List<String> listPermissionsNeeded = new ArrayList<>();
		Log.e("Version",String.valueOf(android.os.Build.VERSION.SDK));
		if (contacts != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
		}
		if (!listPermissionsNeeded.isEmpty() && Integer.valueOf(android.os.Build.VERSION.SDK)>=android.os.Build.VERSION_CODES.M) {

			// REQUEST_ID_MULTIPLE_PERMISSIONS2 is also 1, so the camera, call and contacts
			// requests all carry the same code.
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS2);
			return false;
		}
		return true;
	}
}
