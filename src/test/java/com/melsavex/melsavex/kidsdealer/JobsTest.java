/*
 * End-to-end Robolectric tests that drive the app through its pages the way a user would. Each
 * test seeds DataFile.nfc, starts ContactsListPage from the launch intent, then moves between
 * pages with next and back. next pops the intent the current page just started and builds that
 * page from it. back hands the finished page's result code and intent to the caller's
 * onActivityResult. The helpers build on each other: settings goes through pin, and save expects a
 * page made by create. The app's static state, DataControll.I and ContactsListPage.CallWasDone,
 * lives across tests and pages.
 */
package com.melsavex.melsavex.kidsdealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** One test a job of the app, each started from ContactsListPage as a user goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The app stores contacts here as name:phone:picture entries joined by ';', with the PIN last,
	 * as in "Mama:555:mama;0000".
	 */
	private final File data = new File(app.getFilesDir(), "DataFile.nfc");

	@Before
	public void resetStatics() {
		// CallWasDone is static, so a call made in an earlier test would otherwise carry over into
		// this one.
		ContactsListPage.CallWasDone = false;
	}

	/** Writes DataFile.nfc (unless null) and starts the app from its launch intent. */
	private ContactsListPage start(String file) throws Exception {
		// With null nothing is written, so the app reads whatever the files dir already holds;
		// firstStartShowsEmptyScreenAndWritesPin expects that to be no file.
		if (file != null)
			Files.write(data.toPath(), file.getBytes());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs the activity through create, start, resume and becoming visible, so the
		// views are ready to query.
		return Robolectric.buildActivity(ContactsListPage.class, launch).setup().get();
	}

	private String file() throws Exception {
		return new String(Files.readAllBytes(data.toPath()));
	}

	/** Starts the page that from has just asked for, as the system does. */
	private static <T extends Activity> T next(Activity from, Class<T> page) {
		// getNextStartedActivity removes the intent from the shadow's queue, so calling it again
		// sees the page after; the class check fails the test before a wrong page is built.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(page, i).setup().get();
	}

	/** Hands what page finished with back to from. */
	private static void back(Activity from, Activity page) {
		// receiveResult matches page.getIntent() against the intent from started for a result, so
		// page must have been built from that same intent.
		shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	/**
	 * The result goes back whether the PIN was right or wrong; the caller decides from
	 * DataControll.I.PINRight, which only a matching PIN sets. The page is returned so tests can
	 * check isFinishing, which is true only for the right PIN.
	 */
	private static PinEnterView pin(Activity from, String pin) {
		PinEnterView page = next(from, PinEnterView.class);
		((EditText) page.findViewById(R.id.PinEdit)).setText(pin);
		page.findViewById(R.id.PinOkButton).performClick();
		back(from, page);
		return page;
	}

	private static SetupsPage settings(ContactsListPage main, String pin) {
		main.findViewById(R.id.GoToSettingsButton).performClick();
		// A right PIN must close the PIN page before main starts SetupsPage from its result.
		assertTrue(pin(main, pin).isFinishing());
		return next(main, SetupsPage.class);
	}

	private static CreateEditContact create(SetupsPage s, String name, String phone) {
		s.findViewById(R.id.AddNewContact).performClick();
		CreateEditContact c = next(s, CreateEditContact.class);
		((EditText) c.findViewById(R.id.NameEdit)).setText(name);
		((EditText) c.findViewById(R.id.PhoneEdit)).setText(phone);
		return c;
	}

	private static void save(SetupsPage s, CreateEditContact c) {
		// Saving only finishes the page when both fields are filled, so the assertion also checks
		// validation passed.
		c.findViewById(R.id.CreateButoon).performClick();
		assertTrue(c.isFinishing());
		back(s, c);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static View row(SetupsPage s, int position) {
		ListView list = (ListView) s.findViewById(R.id.ContactsList);
		// A null convertView makes the adapter inflate a fresh row, so the row is read without the
		// list having laid out its children.
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the picture menu with a long press and picks item. */
	private static void pictureMenu(CreateEditContact c, int item) {
		c.findViewById(R.id.imageView).performLongClick();
		// Item 0 opens the icon set and item 1 the gallery pick, as pictureFromIconSet and
		// pictureFromGallery use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static Bitmap shown(Activity a, int id) {
		// Throws ClassCastException if the view holds something other than a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** Presses a button of the dialog last shown. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Running the main looper lets work posted by the click, such as the toast or the list
		// refresh, finish before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void changePin(SetupsPage s, String pin) {
		s.findViewById(R.id.pinbutton).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(pin);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void firstStartShowsEmptyScreenAndWritesPin() throws Exception {
		ContactsListPage main = start(null);
		assertEquals("Nothing to show, you should add contact on setting page", text(main.findViewById(R.id.EmptyList)));
		assertTrue(((ViewGroup) main.findViewById(R.id.LogoLay1)).getChildAt(0) instanceof AdView);
		assertEquals("0000", file());
	}

	@Test
	public void startShowsFirstSixSavedContacts() throws Exception {
		// Seven contacts are stored but only six slots exist, so g is not shown; the PIN 1234
		// comes last.
		ContactsListPage main = start("a:1:fire;b:2:home;c:3:mama;d:4:papa;e:5:police;f:6:medicine;g:7:noavatar;1234");
		for (int i = 0; i < 6; i++)
			assertEquals("abcdef".substring(i, i + 1), text(main.findViewById(main.slotHeaderIds[i])));
		// Pixel (20, 20) of the fire icon is its red, which shows the picture name was turned into
		// the icon.
		assertEquals(Color.rgb(0xE5, 0x39, 0x35), shown(main, R.id.imageView1).getPixel(20, 20));
		assertEquals("", text(main.findViewById(R.id.EmptyList)));
		assertEquals("1234", DataControll.I.PIN);
	}

	@Test
	public void tapCallsFilledSlotOnly() throws Exception {
		ContactsListPage main = start("Mama:555:mama;0000");
		// Only Mama is stored, so slot 2 is empty and tapping it must start nothing.
		main.findViewById(R.id.imageView2).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.imageView1).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555", call.getDataString());
	}

	@Test
	public void endOfOwnCallBringsAppBack() throws Exception {
		Files.write(data.toPath(), "Papa:777:papa;0000".getBytes());
		ActivityController<ContactsListPage> page = Robolectric.buildActivity(ContactsListPage.class).setup();
		page.recreate(); // as on a rotation: the first page is destroyed
		ContactsListPage main = page.get();
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(main).getNextStartedActivity()); // not a call of the app's
		main.findViewById(R.id.imageView1).performClick();
		// Drains the call intent so the next check sees only what the end of the call starts.
		shadowOf(main).getNextStartedActivity();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Off-hook followed by idle after a tapped call starts the main page again.
		assertEquals(ContactsListPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.imageView1).performClick();
		shadowOf(main).getNextStartedActivity();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE); // a call that never went off-hook
		assertNull(shadowOf(main).getNextStartedActivity()); // no listener of the destroyed page is left
	}

	@Test
	public void settingsOpenOnlyWithRightPin() throws Exception {
		ContactsListPage main = start(null);
		main.findViewById(R.id.GoToSettingsButton).performClick();
		// A wrong PIN keeps the page open, clears the field and shows a toast.
		assertFalse(pin(main, "1111").isFinishing());
		assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
		// PINRight stayed false, so main starts neither settings nor anything else.
		assertNull(shadowOf(main).getNextStartedActivity());
		settings(main, "0000"); // asserts that SetupsPage starts
	}

	@Test
	public void backLeavesOnlyWithRightPin() throws Exception {
		ContactsListPage main = start(null);
		main.onBackPressed();
		assertFalse(pin(main, "9999").isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onBackPressed();
		pin(main, "0000");
		// A right PIN on back sends the user to the home screen.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		main.onBackPressed(); // backing out of the PIN page
		// The PIN page is built and handed back without a click, so PINRight keeps the false set
		// in its onCreate.
		back(main, next(main, PinEnterView.class));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settingsListOneRowPerContact() throws Exception {
		SetupsPage s = settings(start("Mama:555:mama;Papa:777:papa;0000"), "0000");
		View row = row(s, 1);
		assertEquals("Papa", text(row.findViewById(R.id.Text1)));
		assertEquals("777", text(row.findViewById(R.id.Text2)));
		// The hidden IDnum column carries the contact's ID for edit and delete.
		assertEquals(DataControll.I.Contacts.get(1).ID, text(row.findViewById(R.id.IDnum)));
		// The row image's tag holds the drawable resource the picture name maps to.
		assertEquals(R.drawable.papa, row.findViewById(R.id.Image).getTag());
	}

	@Test
	public void addSavesUpToSixAndKeepsThem() throws Exception {
		SetupsPage s = settings(start("a:1:fire;b:2:fire;c:3:fire;d:4:fire;e:5:fire;0000"), "0000");
		save(s, create(s, "Mama: home", "555;1"));
		assertEquals(6, ((ListView) s.findViewById(R.id.ContactsList)).getAdapter().getCount());
		// The ':' in the name and the ';' in the phone are stored as %3A and %3B so they cannot
		// split fields or entries; a picture never chosen is stored as noavatar.
		assertTrue(file().startsWith("a:1:fire;b:2:fire;c:3:fire;d:4:fire;e:5:fire;Mama%3A home:555%3B1:noavatar;"));
		s.findViewById(R.id.AddNewContact).performClick();
		// At six contacts the add button only shows a toast and opens no page.
		assertEquals("You can not create more than 6 contacts", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		// A null file keeps what was saved above, so the restart reads the encoded values back
		// decoded.
		ContactsListPage again = start(null);
		assertEquals("Mama: home", text(again.findViewById(R.id.Header6)));
		assertEquals("555;1", DataControll.I.Contacts.get(5).PhoneNumber);
	}

	@Test
	public void editSavesTheTappedContact() throws Exception {
		SetupsPage s = settings(start("Mama:555:mama;Papa:777:papa;0000"), "0000");
		((ListView) s.findViewById(R.id.ContactsList)).performItemClick(row(s, 1), 1, 1);
		CreateEditContact c = next(s, CreateEditContact.class);
		assertEquals("Papa", text(c.findViewById(R.id.NameEdit)));
		// In edit mode the create button reads Save.
		assertEquals("Save", text(c.findViewById(R.id.CreateButoon)));
		((EditText) c.findViewById(R.id.PhoneEdit)).setText("778");
		save(s, c);
		// The edited contact keeps its place, and only its phone changes.
		assertEquals("Mama:555:mama;Papa:778:papa;0000", file());
	}

	/** Draws the view and reads the alpha of a pixel inside its circle. */
	private static int painted(View v) {
		// createBitmap throws on zero width or height, so the view must already be laid out.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The point a quarter down the middle lies inside the slot's circle; alpha 255 means it is
		// filled and 0 means it is empty.
		return Color.alpha(b.getPixel(v.getWidth() / 2, v.getHeight() / 4));
	}

	@Test
	public void deleteAsksFirstAndEmptiesTheSlot() throws Exception {
		ContactsListPage main = start("Mama:555:mama;Papa:777:papa;Police:02:police;0000");
		assertEquals(255, painted(main.findViewById(R.id.imageView3)));
		SetupsPage s = settings(main, "0000");
		ListView list = (ListView) s.findViewById(R.id.ContactsList);
		// The long-click listener is called directly with the row and position 2, Police.
		list.getOnItemLongClickListener().onItemLongClick(list, row(s, 2), 2, 2);
		// The negative button keeps all three contacts.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, DataControll.I.Contacts.size());
		list.getOnItemLongClickListener().onItemLongClick(list, row(s, 2), 2, 2);
		press(DialogInterface.BUTTON_POSITIVE);
		// The deleted entry is gone and the PIN is still written last.
		assertEquals("Mama:555:mama;Papa:777:papa;0000", file());
		s.onBackPressed();
		back(main, s);
		// After settings closes, main reloads and slot 3 draws nothing.
		assertEquals(0, painted(main.findViewById(R.id.imageView3)));
	}

	@Test
	public void emptyFieldsSaveNothing() throws Exception {
		SetupsPage s = settings(start(null), "0000");
		CreateEditContact c = create(s, "", "555");
		EditText phone = (EditText) c.findViewById(R.id.PhoneEdit);
		// IME Done on the phone field saves like the create button.
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Name field is empty", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.NameEdit)).setText("Mama");
		phone.setText("");
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Phone field is empty", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.CreateButoon).performClick();
		// An empty field keeps the page open and writes nothing to the file.
		assertFalse(c.isFinishing());
		assertEquals("0000", file());
		phone.setText("555");
		phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Once both fields are filled, Done saves, with noavatar as no picture was chosen.
		assertEquals("Mama:555:noavatar;0000", file());
	}

	@Test
	public void pictureFromIconSet() throws Exception {
		SetupsPage s = settings(start(null), "0000");
		CreateEditContact c = create(s, "Fire", "01");
		pictureMenu(c, 0);
		IconSelectPage icons = next(c, IconSelectPage.class);
		// imageView2 on the icon page picks the fire icon, stored as "fire".
		icons.findViewById(R.id.imageView2).performClick();
		assertTrue(icons.isFinishing());
		back(c, icons);
		assertEquals(Color.rgb(0xE5, 0x39, 0x35), shown(c, R.id.imageView).getPixel(20, 20));
		save(s, c);
		assertEquals("Fire:01:fire;0000", file());
	}

	/** Hands pick back with the image at uri, whose MediaStore DATA column holds path. */
	private static void picked(CreateEditContact c, Intent pick, String uri, String path) {
		// The cursor answers the query for uri with one row whose DATA column holds path, which
		// the page reads as the image's file.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { path } });
		shadowOf(c.getContentResolver()).setCursor(Uri.parse(uri), cursor);
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	public void pictureFromGallery() throws Exception {
		ContactsListPage main = start(null);
		SetupsPage s = settings(main, "0000");
		CreateEditContact c = create(s, "Grandma", "03");
		pictureMenu(c, 1);
		Intent pick = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = new File(app.getFilesDir(), "grandma.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// An 800 by 600 image, so sampling by 2 gives width 400.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		picked(c, pick, "content://gallery/images/7", image.getPath());
		assertEquals(400, shown(c, R.id.imageView).getWidth()); // sampled by 2
		// A cancelled pick leaves the picture as it was.
		shadowOf(c).receiveResult(pick, Activity.RESULT_CANCELED, null); // a second pick given up
		assertEquals(400, shown(c, R.id.imageView).getWidth());
		// A picked image whose path is null leaves the earlier picture in place.
		picked(c, pick, "content://gallery/images/8", null); // an image with no file path
		assertEquals(400, shown(c, R.id.imageView).getWidth());
		save(s, c);
		// A gallery picture is stored as its file path in the picture field.
		assertEquals("Grandma:03:" + image.getPath() + ";0000", file());
		s.findViewById(R.id.BackButton).performClick();
		back(main, s);
		// The main page loads the same file with the same sampling, so its slot is also 400 wide.
		assertEquals(400, shown(main, R.id.imageView1).getWidth());
	}

	@Test
	public void pinChangesOnlyToFourDigits() throws Exception {
		ContactsListPage main = start(null);
		SetupsPage s = settings(main, "0000");
		// A letter makes the PIN invalid even at four characters.
		changePin(s, "12a4");
		assertEquals("Pin is not valid!", ShadowToast.getTextOfLatestToast());
		// Three digits are refused as well; only four digits pass.
		changePin(s, "123");
		assertEquals("Pin is not valid!", ShadowToast.getTextOfLatestToast());
		changePin(s, "4321");
		assertEquals("Pin changed", ShadowToast.getTextOfLatestToast());
		// The PIN button shows the PIN now in force.
		assertEquals("PIN: 4321", text(s.findViewById(R.id.pinbutton)));
		main.findViewById(R.id.GoToSettingsButton).performClick();
		// The old PIN no longer opens settings.
		assertFalse(pin(main, "0000").isFinishing());
		settings(main, "4321");
		// The new PIN was written to the file, so a fresh start reads it back.
		settings(start(null), "4321"); // after a restart too
	}

	@Test
	public void backFromSettingsShowsChanges() throws Exception {
		ContactsListPage main = start(null);
		SetupsPage s = settings(main, "0000");
		save(s, create(s, "Mama", "555"));
		s.onBackPressed();
		// Back finishes settings, and back() then hands its result to main, which reloads the
		// slots.
		assertTrue(s.isFinishing());
		back(main, s);
		assertEquals("Mama", text(main.findViewById(R.id.Header1)));
		assertEquals("", text(main.findViewById(R.id.EmptyList)));
	}
}
