package frogcam;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.koin.java.standalone.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawable.FrogCamApplication;
import app.arch.binding.token.UserToken;
import app.features.auth.GetUserTokenUseCase;
import backend.Backend;
import backend.InstalledCertificates;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric as Android starts it, from its manifest (the
 * Application class, then the launcher activity), against the backend stand-in, and prints what the screen shows.
 * The arguments (or the property {@code frogcam.actions}, separated by ';') are actions done one after the other, each
 * followed by the screen: {@code click=<view id name>}, {@code type=<view id name>:<text>}, {@code menu=<drawer entry>}, {@code back}. Runs through JUnitCore, the way Robolectric runs outside a test.
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("frogcam.actions", args.length > 0 ? String.join(";", args) : System.getProperty("frogcam.actions", ""));
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Host side of a start: the backend stand-in, the app's certificate directory, the activities the app opens. */
    public static class Host {
        public final Backend backend;
        private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
        private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
        private int serviceStarts;

        private final int rtmpPort;
        /** The intents for other apps' activities (store, browser, permission controller...) that the app started. */
        public final List<Intent> handedOver = new ArrayList<>();

        /** A host whose stream URLs point at a free port, where startMediaServer starts the media server. */
        public Host() throws Exception {
            try (ServerSocket free = new ServerSocket(0)) { rtmpPort = free.getLocalPort(); }
            backend = new Backend(0, rtmpPort).start();
            System.setProperty("frogcam.backend", backend.baseUrl());
            Application app = RuntimeEnvironment.getApplication();
            InstalledCertificates.INSTANCE.copy(backend, app);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef"); // a device has one
            PlayServicesDevice.reset();
            // a new process has no WorkManager yet (the tests share one JVM): its init provider below makes this app's
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // nor FileProvider's roots, which it keeps from the first app's folders
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // Android creates the manifest's content providers when the app starts (Firebase and Facebook init providers)
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }

        /** A user who accepted the legal documents, has seen the MFA advert and whose token the app keeps, as after a sign-in; returns its uuid. */
        public String signedIn(String email) {
            String uuid = backend.addUser(email, "Secret123");
            backend.acceptLegalDocuments(email);
            RuntimeEnvironment.getApplication().getSharedPreferences("mfa_advert", 0).edit().putBoolean(uuid, true).apply(); // MfaAdvertStatusStore's record
            UserToken token = KoinJavaComponent.get(GetUserTokenUseCase.class).login(email, "Secret123", "device").blockingGet();
            FrogCamApplication.getSecureTokenStore().saveUserToken(token).blockingAwait();
            return uuid;
        }

        /** Launches the app and logs in on its sign-in screen with this e-mail and the password Secret123. */
        public Activity logInOnScreen(String email) {
            launch();
            act("click=button_login");
            act("type=email_text:" + email);
            act("type=password_text:Secret123");
            return act("click=login_button");
        }

        /** Starts the media server (stubs/nginx) at the backend's RTMP port; returns its folder (recordings in rec/). */
        public File startMediaServer() throws Exception {
            mediaServer("start");
            return new File("target/nginx-" + rtmpPort);
        }

        /** Stops the media server, which finishes its recordings. */
        public void stopMediaServer() throws Exception { mediaServer("stop"); }

        private void mediaServer(String action) throws Exception {
            Process run = new ProcessBuilder("bash", "stubs/nginx/run.sh", action, String.valueOf(rtmpPort), "target/nginx-" + rtmpPort, backend.baseUrl())
                    .inheritIO().start();
            if (run.waitFor() != 0) throw new IllegalStateException("stubs/nginx/run.sh " + action + " failed");
        }

        /** Starts the manifest's launcher activity and runs until the screen settles. */
        public Activity launch() {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activities.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
            return settle();
        }

        /** Lets the main looper and the background work run; opens each activity the app starts, closes finished ones, runs its services. */
        public Activity settle() {
            long quiet = 0, deadline = System.currentTimeMillis() + 60_000;
            while (quiet < 1500 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the device clock runs: delayed work comes due
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    System.out.println("(hands over " + next + ")"); // another app's activity
                    handedOver.add(next);
                } else if (next != null) {
                    System.out.println("(opens " + next.getComponent().getShortClassName() + ")");
                    ActivityController<? extends Activity> below = activities.peek(); // stops once the new one shows, as on Android
                    if (below != null) below.pause();
                    activities.push(Robolectric.buildActivity(activityClass(next), next).setup());
                    if (below != null) below.stop();
                    quiet = 0;
                } else if (runServices()) {
                    quiet = 0;
                } else if (activities.size() > 1 && activities.peek().get().isFinishing()) {
                    System.out.println("(closes " + activities.peek().get().getLocalClassName() + ")");
                    ActivityController<? extends Activity> top = activities.pop();
                    Activity done = top.get();
                    if (done.isResumed()) top.pause();
                    try { // the result goes back to the activity that started it for one
                        shadowOf(activities.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) { }
                    if (!activities.peek().get().isFinishing()) activities.peek().restart().resume(); // a finished one closes next
                    top.close();
                    quiet = 0;
                } else {
                    sleep(50);
                    quiet += 50;
                }
            }
            return activities.peek().get();
        }

        /**
         * Runs the app's services as Android does: the first start creates one, each start is handed to it, and its binder
         * answers bindService (which Robolectric also lists as a start); a stopped one is destroyed. Another app's are not run.
         */
        private boolean runServices() {
            ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
            Intent started = device.getNextStartedService(), stopped = device.getNextStoppedService();
            if (started != null && started.getComponent() != null) {
                ServiceController<? extends Service> service = services.get(started.getComponent());
                if (service == null) {
                    System.out.println("(runs " + started.getComponent().getShortClassName() + ")");
                    service = Robolectric.buildService(serviceClass(started), started).create();
                    services.put(started.getComponent(), service);
                    device.setComponentNameAndServiceForBindServiceForIntent(started, started.getComponent(), service.get().onBind(started));
                }
                service.withIntent(started).startCommand(0, ++serviceStarts);
            }
            if (stopped != null && services.containsKey(stopped.getComponent())) services.remove(stopped.getComponent()).destroy();
            return started != null || stopped != null;
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Service> serviceClass(Intent intent) {
            try {
                return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The user leaves the app and comes back to it: the screen stops and starts again. */
        public Activity leaveAndReturn() {
            activities.peek().pause().stop();
            activities.peek().restart().resume();
            return settle();
        }

        /** Settles again until the given screen shows (background work may outlast a quiet spell on a busy machine). */
        public Activity until(Class<? extends Activity> screen) {
            long deadline = System.currentTimeMillis() + 30_000;
            Activity current = settle();
            while (!screen.isInstance(current) && System.currentTimeMillis() < deadline) current = settle();
            return current;
        }

        public Activity act(String action) {
            Activity activity = activities.peek().get();
            String[] parts = action.split("=", 2);
            if (parts[0].equals("back")) {
                activity.onBackPressed();
            } else if (parts[0].equals("menu")) {
                return menu(parts[1]);
            } else if (parts[0].equals("click")) {
                find(activity, parts[1]).performClick();
            } else if (parts[0].equals("type")) {
                String[] field = parts[1].split(":", 2);
                ((TextView) find(activity, field[0])).setText(field[1]);
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            return settle();
        }

        private static View find(Activity activity, String idName) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            view = view != null ? view : activity.findViewById(id);
            if (view == null) throw new IllegalArgumentException("no view " + idName + " on the screen");
            return view;
        }

        /** The resumed activity, its visible views with their ids and texts, and a dialog if one shows. */
        public static String describe(Activity activity) {
            StringBuilder out = new StringBuilder("Activity: " + activity.getClass().getName() + "\n");
            describe(activity.getWindow().getDecorView(), 1, out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.append("Dialog:\n");
                describe(dialog.getWindow().getDecorView(), 1, out);
            }
            return out.toString();
        }

        private static void describe(View view, int depth, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) return;
            StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                line.append(" hint \"").append(((EditText) view).getHint()).append('"');
            }
            if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            boolean shown = view.getId() != View.NO_ID || view instanceof TextView || !(view instanceof ViewGroup);
            if (shown) out.append("  ".repeat(depth)).append(line).append('\n');
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), shown ? depth + 1 : depth, out);
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /** The activity on top. */
        public Activity current() {
            return activities.peek().get();
        }

        /** Clicks the first item of a list on the screen whose views show this text. */
        public Activity clickItem(String listId, String text) {
            android.widget.AbsListView list = (android.widget.AbsListView) find(current(), listId);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (describe(item, text)) {
                    list.performItemClick(item, i, list.getItemIdAtPosition(i));
                    return settle();
                }
            }
            throw new IllegalArgumentException("no item " + text + " in " + listId);
        }

        private static boolean describe(View view, String text) {
            StringBuilder out = new StringBuilder();
            describe(view, 0, out);
            return out.toString().contains("\"" + text + "\"");
        }

        /** Clicks the drawer menu entry with this tracking name ("Account", "Events", ...) and settles. */
        public Activity menu(String name) {
            android.widget.ListView list = activities.peek().get().findViewById(app.drawable.ViewIds.menu_list);
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((app.menu.MenuEntry) list.getItemAtPosition(i)).trackingName)) list.performItemClick(null, i, i);
            }
            return settle();
        }

        /** Settles until a view with this id name shows (on a busy machine a backend answer can outlast a quiet spell). */
        public Activity await(String idName) {
            for (long deadline = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < deadline; ) {
                Activity activity = settle();
                View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
                if (view != null && view.isShown()) return activity;
            }
            throw new AssertionError("no view " + idName + " on the screen");
        }

        /** Clicks the row at this position of the list with this view id name and settles. */
        public Activity item(String listIdName, int position) {
            android.widget.ListView list = (android.widget.ListView) find(activities.peek().get(), listIdName);
            list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
            return settle();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() throws Exception {
            Host host = new Host();
            host.startMediaServer(); // for live view and the phone as a camera
            host.backend.addUser("demo@frogcam.example", "Demo1234");
            System.out.println("Backend stand-in at " + host.backend.baseUrl() + ", account demo@frogcam.example / Demo1234");
            System.out.println(Host.describe(host.launch()));
            for (String action : System.getProperty("frogcam.actions", "").split(";")) {
                if (action.isEmpty()) continue;
                System.out.println("> " + action);
                System.out.println(Host.describe(host.act(action)));
            }
            host.stopMediaServer();
            host.backend.stop();
        }
    }
}
