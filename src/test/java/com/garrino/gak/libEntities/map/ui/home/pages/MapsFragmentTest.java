/*
 * Drives the home screen's map page in Robolectric against a local schools server that is started
 * with a keystore before each test and stopped after. Each test begins on a fresh home opened
 * through the drawer's last item. It acts through the page's search bar, filter panel, list, map
 * and the forms opened from a school sheet, then checks both what the screen shows and what the
 * server recorded: comments, contact requests, representatives and assigned numbers. The server
 * answers from other threads, so most checks poll with short real sleeps, draining the main looper
 * each round, up to a fixed number of rounds. Tests that leave and return to the app build their
 * own controller, so they can pause, stop, recreate and resume the activity.
 */
package com.garrino.gak.libEntities.map.ui.home.pages;

import static com.garrino.bts.Screens.find;
import static com.garrino.bts.Screens.idle;
import static com.garrino.bts.Screens.settle;
import static com.garrino.bts.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.garrino.bts.Accounts;
import com.garrino.bts.BtsTestRunner;
import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.stubs.map.DrivingSchoolServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The driving-school map page of home: text and region searches, sort and filters, the school
 * sheet with its comments, leaving a comment and asking to be contacted, against the schools
 * server.
 */
@RunWith(BtsTestRunner.class)
public class MapsFragmentTest {

    /**
     * A new server object per test, since JUnit creates a test instance for each test method.
     */
    private final DrivingSchoolServer server = new DrivingSchoolServer();
    /**
     * home and page are reassigned by reopenOnTheMap and by the rotation test, and helpers always
     * read the current values.
     */
    private GAKHomeActivity home;
    private View page;

    @Before
    public void openMap() throws Exception {
        // Started before home is built, so the page's first requests find it listening.
        server.start("/servers/server.p12", "changeit");
        // Saved before the activity is built, so home starts under this contest.
        PrefUtils.Global.saveContest(GAKConfigurator.GAK_CONFIGURATOR.getContestTree().getNode("Bts_Sio"));
        home = openDrawerItem();
        page = home.findViewById(R.id.fragmentContainer);
        idle();
    }

    /** A new home, on the map page: its item is the drawer's last, so the drawer is scrolled to it. */
    private static GAKHomeActivity openDrawerItem() {
        return openDrawerItem(Robolectric.buildActivity(GAKHomeActivity.class).setup());
    }

    private static GAKHomeActivity openDrawerItem(ActivityController<GAKHomeActivity> controller) {
        GAKHomeActivity activity = controller.get();
        idle();
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.navigation_view);
        RecyclerView items = (RecyclerView) drawer.getChildAt(0);
        // RecyclerView has no views for rows out of sight, so tap could not find the entry's text
        // without this scroll; settle then lays out the scrolled rows.
        items.scrollToPosition(items.getAdapter().getItemCount() - 1);
        settle(activity);
        tap(drawer, "Driving schools");
        return activity;
    }

    /** A new home on the map page, through the controller returned, which can stop and resume it. */
    private ActivityController<GAKHomeActivity> reopenOnTheMap() {
        // setup runs create, start, resume and visible; keeping the controller lets the test drive
        // later lifecycle steps.
        ActivityController<GAKHomeActivity> controller = Robolectric.buildActivity(GAKHomeActivity.class).setup();
        // From here on, home and page point at this activity rather than the one openMap built.
        home = openDrawerItem(controller);
        page = home.findViewById(R.id.fragmentContainer);
        idle();
        return controller;
    }

    /** Sends the form, leaves the app at once and comes back once the server has the request. */
    private void sendAndReturnOnceReceived(ActivityController<GAKHomeActivity> controller, View form,
                                           Callable<Boolean> received) throws Exception {
        form.findViewById(R.id.send_button).performClick();
        // Pause, stop and save state stand for the user leaving right after the tap, so the
        // server's answer arrives while the activity is stopped.
        controller.pause().stop().saveInstanceState(new Bundle());
        // Polls at most 100 × 50 ms = 5 s and stops early once received answers true. A timeout
        // does not fail here; the caller's asserts do.
        for (int i = 0; i < 100 && !received.call(); i++) {
            Thread.sleep(50);
        }
        // The extra half second lets the answer reach the app after the server has recorded it, so
        // it is handled while the activity is still stopped and before start and resume.
        Thread.sleep(500);
        idle();
        controller.start().resume();
        settle(home);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the text in the search bar and runs the search, as the keyboard's search key does. */
    private void search(String text) {
        FloatingSearchView bar = page.findViewById(R.id.floating_search_view);
        // The query field is taken as the bar's first child, so the cast depends on the library's
        // view layout.
        EditText input = (EditText) bar.getChildAt(0);
        input.setText(text);
        // The search action is fired directly instead of from a keyboard, and idle runs whatever
        // it posted.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The school names the list shows, top first, once there are that many or after 5 s. */
    private List<String> listed(int count) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.recycler_poi);
        List<String> names = new ArrayList<String>();
        // At most 50 rounds of 50 ms sleep plus the frames settle runs. Names are read afresh each
        // round, and whatever is shown at the end is returned, so the caller's assertEquals
        // reports any mismatch.
        for (int i = 0; i < 50 && names.size() != count; i++) {
            Thread.sleep(50);
            idle();
            settle(home);
            names.clear();
            // A hidden list reads as empty, for example while the page shows the map instead.
            for (int j = 0; list.isShown() && j < list.getChildCount(); j++) {
                // Only attached child views are read, so rows scrolled out of view are not
                // counted.
                names.add(((TextView) list.getChildAt(j).findViewById(R.id.row_title_tv)).getText().toString());
            }
        }
        return names;
    }

    /** Waits up to 10 s (real time; a second of frames each step) for the text to be shown. */
    private TextView shown(String text) throws InterruptedException {
        View root = home.getWindow().getDecorView();
        // 200 rounds × 50 ms = 10 s of sleep at most. If the text never appears, find returns null
        // and the caller's assertNotNull fails.
        for (int i = 0; i < 200 && find(root, text) == null; i++) {
            Thread.sleep(50);
            idle();
            settle(home);
        }
        return find(root, text);
    }

    private void tapFilterAndValidate(String option) {
        tap(page, "Filter");
        settle(home);
        Spinner sort = page.findViewById(R.id.spinner_maps_sort);
        // The option is matched by its index in the map_sort_by array, so the label must equal a
        // resource entry exactly; an unknown label gives index -1.
        sort.setSelection(Arrays.asList(home.getResources().getStringArray(R.array.map_sort_by)).indexOf(option));
        idle();
        page.findViewById(R.id.fab_validate_filter).performClick();
        idle();
    }

    /** Opens the sheet of the only school the search finds. */
    private void openSchool(String search, String name) throws InterruptedException {
        search(search);
        // The search must narrow the list to exactly this school before its row is tapped;
        // listed(1) waits for that.
        assertEquals(Arrays.asList(name), listed(1));
        tap(page, name);
        // The leave-comment entry is on the school sheet, so seeing its text shows that the sheet
        // has opened.
        assertNotNull(shown(home.getString(R.string.leave_comment_title)));
    }

    /** Taps the shown send button of the form on top. */
    private void send() {
        View root = home.findViewById(R.id.rootView);
        View button = null;
        // getTouchables returns only visible touchable views, so a hidden send button is skipped.
        // If several match, the last in traversal order is kept as the form on top.
        for (View v : root.getTouchables()) {
            if (v.getId() == R.id.send_button) {
                button = v;
            }
        }
        assertNotNull("send button shown", button);
        button.performClick();
        idle();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
        idle();
    }

    @Test
    public void textSearchListsTheMatchingSchoolsSortedAsChosen() throws Exception {
        // The sort is chosen before searching, and the expected order below is the server's Paris
        // schools ranked by success rate.
        tapFilterAndValidate("By success rate");
        search("paris");

        assertEquals(Arrays.asList("École de Conduite Bastille", "Permis Montmartre", "Auto-École du Marais"), listed(3));
    }

    @Test
    public void regionSearchReturnsOnlyTheSchoolsInside() throws Exception {
        final List<GoogleMap> map = new ArrayList<GoogleMap>();
        ((MapView) page.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map.add(googleMap);
            }
        });
        idle();
        // Moving the camera changes the visible region. The sleep and the idles around it give the
        // page time to query and receive the schools inside that region.
        map.get(0).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.76, 4.83), 12f));
        idle();
        Thread.sleep(800);
        idle();
        // Switches from the map to the list so that listed can read the result.
        tap(page, "List");

        assertEquals(Arrays.asList("Auto-École Bellecour"), listed(1));
    }

    @Test
    public void newCommentAppearsInTheSchoolSheet() throws Exception {
        // Signed in first; the account's address is then checked under the new comment.
        Accounts.cachedSignIn();
        openSchool("Bellecour", "Auto-École Bellecour");
        // The server already holds one comment for school 4, so the wait below stops once there
        // are two.
        assertNotNull(shown("Moniteurs patients."));

        tap(home.getWindow().getDecorView(), home.getString(R.string.leave_comment_title));
        View form = home.findViewById(R.id.rootView);
        type(form, R.id.edit_comment, "Code et conduite bien préparés.");
        send();
        for (int i = 0; i < 100 && server.comments(4).size() < 2; i++) {
            Thread.sleep(50);
        }
        idle();
        // Back leaves the sheet and the school is reopened from the list, so the checks read a
        // freshly opened sheet.
        home.onBackPressed();
        idle();
        tap(page, "List");
        assertEquals(Arrays.asList("Auto-École Bellecour"), listed(1));
        tap(page, "Auto-École Bellecour");

        assertNotNull(shown("Code et conduite bien préparés."));
        assertNotNull(find(home.getWindow().getDecorView(), "student@example.com"));
        // The new comment is the second one stored for school 4 and was recorded with vote 20,
        // though the test never set a rating.
        assertEquals(20, server.comments(4).get(1).get("vote").getAsInt());
    }

    @Test
    public void commentSentAcrossARotationClosesTheForm() throws Exception {
        Accounts.cachedSignIn();
        ActivityController<GAKHomeActivity> controller = reopenOnTheMap();
        openSchool("Bellecour", "Auto-École Bellecour");
        tap(home.getWindow().getDecorView(), home.getString(R.string.leave_comment_title));
        type(home.findViewById(R.id.rootView), R.id.edit_comment, "Bien préparé.");
        home.findViewById(R.id.send_button).performClick();
        // The send is still in flight while the activity is destroyed and rebuilt, and the form
        // must still close on the new instance.
        controller.recreate();
        // After recreate the controller holds a new activity, so home is reassigned before any
        // lookup.
        home = controller.get();
        for (int i = 0; i < 100 && home.findViewById(R.id.edit_comment) != null; i++) {
            Thread.sleep(50);
            idle();
        }

        assertNull("comment form closed", home.findViewById(R.id.edit_comment));
    }

    @Test
    public void commentSentWhileTheAppIsAwayClosesTheFormOnReturn() throws Exception {
        Accounts.cachedSignIn();
        ActivityController<GAKHomeActivity> controller = reopenOnTheMap();
        openSchool("Bellecour", "Auto-École Bellecour");
        tap(home.getWindow().getDecorView(), home.getString(R.string.leave_comment_title));
        View form = home.findViewById(R.id.rootView);
        type(form, R.id.edit_comment, "Bien préparé.");
        sendAndReturnOnceReceived(controller, form, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two means the fixture's comment plus the one just sent.
                return server.comments(4).size() == 2;
            }
        });

        assertNull("comment form closed", home.findViewById(R.id.edit_comment));
        assertNull("no failure shown", find(home.getWindow().getDecorView(), home.getString(R.string.sending_form_failed)));
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        Accounts.cachedSignIn();
        openSchool("Bellecour", "Auto-École Bellecour");
        tap(home.getWindow().getDecorView(), home.getString(R.string.leave_comment_title));
        View form = home.findViewById(R.id.rootView);
        // With the field empty the send button is hidden; whitespace makes it appear while the
        // text stays blank.
        assertFalse(form.findViewById(R.id.send_button).isShown());

        type(form, R.id.edit_comment, "   ");
        send();
        // The latest dialog is taken as the sending dialog, and the loop waits up to 5 s for it to
        // close; with no dialog the loop is skipped.
        Dialog sending = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && sending != null && sending.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }

        // Still only the fixture's comment: the blank comment was not stored, the form stays open
        // and the failure message shows.
        assertEquals(1, server.comments(4).size());
        assertTrue(form.findViewById(R.id.edit_comment).isShown());
        assertNotNull(shown(home.getString(R.string.sending_form_failed)));
        assertTrue("send button tappable again", form.findViewById(R.id.send_button).isClickable());
    }

    /** Signed in, opens the contact form of a school, waits for its licences and fills the fields. */
    private View fillContactForm() throws Exception {
        Accounts.cachedSignIn();
        openSchool("Bellecour", "Auto-École Bellecour");
        tap(home.getWindow().getDecorView(), home.getString(R.string.be_contacted_title));
        View form = home.findViewById(R.id.rootView);
        Spinner licences = form.findViewById(R.id.spinner_license);
        // The licence spinner fills from the server. The loop waits up to 5 s for at least 4
        // entries, so setSelection(2) later has a target.
        for (int i = 0; i < 100 && licences.getCount() < 4; i++) {
            Thread.sleep(50);
            idle();
        }
        type(form, R.id.input_firstname, "Jean");
        type(form, R.id.input_lastname, "Dupont");
        type(form, R.id.input_phone_number, "0612345678");
        type(form, R.id.input_comment, "Disponible le soir");
        return form;
    }

    @Test
    public void contactRequestReachesTheServerWithTheChosenLicence() throws Exception {
        Spinner licences = fillContactForm().findViewById(R.id.spinner_license);
        // The first send has no licence chosen and must show the failure; choosing index 2 then
        // lets the request through.
        send();
        assertNotNull("no licence chosen: refused", shown(home.getString(R.string.sending_form_failed)));
        licences.setSelection(2);
        send();
        for (int i = 0; i < 100 && server.contacts().isEmpty(); i++) {
            Thread.sleep(50);
        }

        assertEquals(1, server.contacts().size());
        JsonObject contact = server.contacts().get(0);
        // Index 2 shows A2, which the server stores as license_id 7 for school 4, so spinner
        // position, shown name and stored id are checked to line up.
        assertEquals("A2", ((TextView) licences.getSelectedView().findViewById(R.id.license_name)).getText().toString());
        assertEquals(7, contact.get("license_id").getAsInt());
        assertEquals(4, contact.get("school_id").getAsInt());
        assertEquals("Dupont", contact.get("last_name").getAsString());
    }

    @Test
    public void contactFormWithAPunctuatedCommentCanBeSent() throws Exception {
        // No sign-in and no licence here: the check is only that filling the fields, with a comma
        // and a period in the comment, shows the send button.
        openSchool("Bellecour", "Auto-École Bellecour");
        tap(home.getWindow().getDecorView(), home.getString(R.string.be_contacted_title));
        View form = home.findViewById(R.id.rootView);
        type(form, R.id.input_firstname, "Jean");
        type(form, R.id.input_lastname, "Dupont");
        type(form, R.id.input_phone_number, "0612345678");
        type(form, R.id.input_comment, "Disponible le soir, après 18 h.");

        assertTrue("send button shown", form.findViewById(R.id.send_button).isShown());
    }

    @Test
    public void contactFormLeftBeforeTheServerAnswersKeepsTheSchoolSheet() throws Exception {
        View form = fillContactForm();
        ((Spinner) form.findViewById(R.id.spinner_license)).setSelection(2);
        form.findViewById(R.id.send_button).performClick();
        // Back comes right after the send, before the server's answer.
        home.onBackPressed();
        // At most 40 × 50 ms = 2 s for the request to arrive, then 500 ms more so the answer
        // reaches a page whose form is already gone.
        for (int i = 0; i < 40 && server.contacts().isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        settle(home);

        assertNull("contact form closed", home.findViewById(R.id.input_firstname));
        assertNotNull("school sheet still shown", find(home.getWindow().getDecorView(), home.getString(R.string.be_contacted_title)));
    }

    @Test
    public void contactSentWhileTheAppIsAwayClosesTheFormOnReturn() throws Exception {
        // The controller comes first, so the form filled below belongs to the activity it
        // controls.
        ActivityController<GAKHomeActivity> controller = reopenOnTheMap();
        View form = fillContactForm();
        ((Spinner) form.findViewById(R.id.spinner_license)).setSelection(2);
        sendAndReturnOnceReceived(controller, form, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.contacts().isEmpty();
            }
        });

        assertNull("contact form closed", home.findViewById(R.id.input_firstname));
        assertNotNull("school sheet shown", find(home.getWindow().getDecorView(), home.getString(R.string.be_contacted_title)));
    }

    @Test
    public void representRequestIsStoredOnceAndARefusedFormCanBeSentAgain() throws Exception {
        Accounts.cachedSignIn();
        openSchool("Bellecour", "Auto-École Bellecour");
        represent("Jean");
        // input_job disappearing means the form closed after the first request succeeded.
        for (int i = 0; i < 100 && home.findViewById(R.id.input_job) != null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Manager", server.representative(4).get("job").getAsString());

        // A second request for the same school must be refused, leave the button tappable, and
        // keep Jean as the stored representative.
        represent("Paul");
        assertNotNull(shown(home.getString(R.string.school_already_represented)));
        assertTrue("send button tappable again", home.findViewById(R.id.send_button).isClickable());
        assertEquals("Jean", server.representative(4).get("first_name").getAsString());
    }

    /** Opens the represent form from the school sheet, fills it and sends it. */
    private void represent(String firstName) {
        // The represent form opens from the sheet entry titled auto_school_title.
        tap(home.getWindow().getDecorView(), home.getString(R.string.auto_school_title));
        View form = home.findViewById(R.id.rootView);
        type(form, R.id.input_firstname, firstName);
        type(form, R.id.input_lastname, "Martin");
        type(form, R.id.input_phone_number, "0612345678");
        type(form, R.id.input_job, "Manager");
        send();
    }

    @Test
    public void callGoesThroughTheAssignedNumberAndTheDialerReturnClosesTheWait() throws Exception {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        // Registers an activity that handles ACTION_DIAL for tel URIs, so the package manager has
        // a dialer to resolve the call to.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        openSchool("Bellecour", "Auto-École Bellecour");

        home.findViewById(R.id.fab_bottom_sheet).performClick();
        idle();
        ShadowActivity.IntentForResult call = null;
        for (int i = 0; i < 100 && call == null; i++) {
            Thread.sleep(50);
            idle();
            // Polls up to 5 s for an activity started for result; its intent wraps the dial intent
            // in EXTRA_INTENT.
            call = shadowOf(home).getNextStartedActivityForResult();
        }
        assertNotNull(call);
        Intent dialed = call.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The app dials the number the server assigned, and the server maps that number to the
        // school's own number.
        assertEquals("tel:0413000001", dialed.getDataString());
        assertEquals("0478370000", server.assignedNumbers().get("0413000001"));
        // The wait dialog stays while the dialer is out, and delivering the dialer's result
        // removes it.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("TAG_CALL_DIALOG"));

        shadowOf(home).receiveResult(call.intent, Activity.RESULT_OK, null);
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TAG_CALL_DIALOG"));
    }

    @Test
    public void offlinePageShowsTheEmptyState() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after openMap built the first home, so a new home is opened to show
        // the offline state instead of the map.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home = openDrawerItem();

        assertNotNull(find(home.findViewById(R.id.fragmentContainer), home.getString(R.string.internet_access_needed)));
        assertNull(home.findViewById(R.id.mapView));
    }
}
