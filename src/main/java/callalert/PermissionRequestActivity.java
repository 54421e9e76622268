package callalert;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.acb.call.R;
import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequestActivity extends BaseActivity implements EventListener {

    /**
     * Used when the launching intent carries no list, and by launchIfGranted. The notification
     * entry is a plain string key, not a manifest permission, and onCreate drops it below API 18.
     */
    public static String[] DEFAULT_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, "NotificationAccessPermission"};
    /**
     * Ordered steps for the page; currentIndex and startIndex are positions in it. onCreate and
     * advanceToNextPermission remove entries, so it must be a mutable list.
     */
    private List<String> permissionList;
    /**
     * Gate for onBackPressed: the page only finishes once this is set or notification access is
     * granted. Its starting value is FeatureConfig.isAutoStartEnabled().
     */
    private boolean finishRequested;
    private String eventSource;

    private View itemDecoration1;
    private View itemDecoration2;
    private View itemDecoration3;

    private View phoneActionsView;
    private TextView phoneActionText;
    private TextView phoneTitle;
    private TextView phoneDescription;
    private View phoneImageView;

    private View notificationActionsView;
    private TextView notificationActionText;
    private TextView notificationTitle;
    private TextView notificationDescription;
    private View notificationImageView;

    private View overlayActionsView;
    private TextView overlayActionText;
    private TextView overlayTitle;
    private TextView overlayDescription;
    private View overlayImageView;

    private View miuiAutostartActionsView;
    private TextView miuiAutostartActionText;
    private TextView miuiAutostartTitle;
    private TextView miuiAutostartDescription;
    private View miuiAutostartImageView;

    private FeatureConfig featureConfig;
    /**
     * When true, the next onResume only clears it and returns. It starts true so the resume after
     * creation is skipped; onRestoreInstanceState clears it, and some grant paths set it again.
     */
    private boolean firstResume = true;

    private TextView requestTitle;
    private TextView requestActionButton;
    /**
     * Taken from FeatureConfig.isPermissionFlowEnabled(). Only the new layout has the image views,
     * the title and the main button, and only it walks permissionList step by step.
     */
    private boolean newLayout;

    /**
     * Set when PermissionUtils.checkPermission returned -2 for that permission; they decide
     * whether a later resume reports a grant made in settings. They are restored as true when the
     * saved state lacks them.
     */
    private boolean phoneDenied, contactDenied;
    /**
     * Set just before leaving for a settings screen or the host's request route; onResume consumes
     * the first three. All four are saved and restored across recreation.
     */
    private boolean settingsLaunchPending, overlayLaunchPending, notificationLaunchPending, autoStartPending;
    /**
     * Position in permissionList of the step the main button acts on. onCreate moves it past phone
     * and contacts entries that are already granted.
     */
    private int currentIndex = 0;
    /**
     * Value of currentIndex when onCreate ends. While the two match, the button shows the
     * first-step text instead of the continue text; -1 means the first step was removed.
     */
    private int startIndex = 0;
    /**
     * Number of missing cells shown in the title, with phone and contacts counted as one. Example:
     * both phone permissions and notification access missing gives 2 and the plural title.
     */
    private int remainingCount = 0;
    /**
     * Set by the first press of the main button; until then a finished cell animation does not
     * advance the steps.
     */
    boolean requestStarted;
    PermissionPageCallback callback;
    /**
     * Counts permission groups asked for by requestPhoneAndContacts. onRequestPermissionsResult
     * only opens the host's phone route after at least one.
     */
    private int requestCount;
    PermissionFlow flow;

    public enum PageType {
        Dialog("Dialog"), SettingsPage("Settings");

        private final String label;

        PageType(String s) {
            label = s;
        }
    }

    /**
     * 文案的用途或跳转入口
     */
    public enum EntrySource {
        Banner("banner"),
        HomeSet("HomeSet"),
        SetForAll("SetForAll"),
        ContactsSet("ContacstSet"),
        Launch("Launch");

        /**
         * Sent as the event source extra by launchIfGranted.
         */
        final String value;

        EntrySource(String s) {
            value = s;
        }
    }

    public interface PermissionPageCallback {
        void onRequestStart();
        void onOverlayShown();
        void onNotificationShown();
        void onContactsSettingsShown();
        void onPhoneSettingsShown();
        void onContactsShown();
        void onPhoneShown();
        void onDismiss();
        void onEventSource(String eventSource);
    }

    /**
     * Host actions the page delegates to: opening the phone, overlay and auto-start routes,
     * showing the notification request, and refreshing state when a step is still not granted.
     */
    public interface PermissionFlow {
        void notifyPermissionResult(boolean granted);
        void requestPhoneAccess(Activity activity);
        void requestOverlayAccess(Activity activity);
        void showNotificationRequest();
        void openAutoStartSettings();
        void refreshPermissionState();
    }

    /**
     * Both extras are read in onCreate; a null or empty list there falls back to
     * DEFAULT_PERMISSIONS.
     */
    public static void start(Context context, String eventSource, ArrayList<String> permissions) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra("INTENT_KEY_EVENT_SOURCE", eventSource);
        intent.putStringArrayListExtra("INTENT_KEY_DEFINE_PERMISSION", permissions);
        context.startActivity(intent);
    }

    /**
     * Opens the page with the default steps only when hasMissingPermission finds one of them
     * missing, and returns whether it did. Example: phone and contacts granted but notification
     * access not gives true after starting the activity.
     */
    public static boolean launchIfGranted(Context context, EntrySource entrySource) {
        boolean routeOpened = false;
        if (hasMissingPermission(Arrays.asList(DEFAULT_PERMISSIONS))) {
            Intent intent = new Intent(context, PermissionRequestActivity.class);
            intent.putExtra("INTENT_KEY_EVENT_SOURCE", entrySource.value);
            context.startActivity(intent);
            routeOpened = true;
        }
        return routeOpened;
    }

    /**
     * Checks the listed steps in a fixed order and returns true at the first one missing; null or
     * an empty list gives false. Notification access always counts as missing below API 18, and an
     * AutoStartPermission entry always counts as missing since no check is made for it.
     */
    public static boolean hasMissingPermission(List<String> check) {
        if (check == null) return false;
        if (check.contains(Manifest.permission.READ_PHONE_STATE)) {
            if (PermissionUtils.checkPermission(AppContextHolder.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        if (check.contains(Manifest.permission.READ_CONTACTS)) {
            if (PermissionUtils.checkPermission(AppContextHolder.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        if (check.contains("DrawOverlayPermission")) {
            if (!OverlayPermissionUtils.isOverlayGranted()) {
                return true;
            }
        }
        if (check.contains("NotificationAccessPermission")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !OverlayPermissionUtils.isNotificationAccessGranted(AppContextHolder.getContext())) {
                return true;
            }
        }
        if (check.contains("AutoStartPermission")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because finishRequested and newLayout below depend on it, and the layout
        // choice depends on newLayout.
        featureConfig = ScreenFlashManager.getInstance().getHost().getConfig();
        finishRequested = featureConfig.isAutoStartEnabled();
        newLayout = featureConfig.isPermissionFlowEnabled();
        permissionList = getIntent().getStringArrayListExtra("INTENT_KEY_DEFINE_PERMISSION");
        // A fresh ArrayList, not the fixed-size Arrays.asList view, so the remove calls below and
        // in advanceToNextPermission do not throw UnsupportedOperationException.
        if (permissionList == null || permissionList.size() == 0) {
            permissionList = new ArrayList<>(Arrays.asList(DEFAULT_PERMISSIONS));
        }
        // Notification listener access needs API 18 (JELLY_BEAN_MR2), so the step is dropped on
        // older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            permissionList.remove("NotificationAccessPermission");
        }
        if (newLayout) {
            setContentView(R.layout.acb_request_permission_new);
        } else {
            setContentView(R.layout.acb_request_permission);
        }
        phoneTitle = findViewById(R.id.phone_contacts_cell_title);
        phoneDescription = findViewById(R.id.phone_contacts_cell_description);
        phoneActionText = findViewById(R.id.phone_contacts_cell_actions_text);

        notificationTitle = findViewById(R.id.notification_access_cell_title);
        notificationDescription = findViewById(R.id.notification_access_cell_description);
        notificationActionText = findViewById(R.id.notification_access_cell_actions_text);

        overlayTitle = findViewById(R.id.draw_over_apps_cell_title);
        overlayDescription = findViewById(R.id.draw_over_apps_cell_description);
        overlayActionText = findViewById(R.id.draw_over_apps_cell_actions_text);
        // These views exist only in the new layout; in the old layout they stay null, and each use
        // below is guarded by newLayout.
        if (newLayout) {
            phoneImageView = findViewById(R.id.phone_contacts_cell_image_view);
            notificationImageView = findViewById(R.id.notification_access_cell_image_view);
            overlayImageView = findViewById(R.id.draw_over_apps_cell_image_view);
            miuiAutostartTitle = findViewById(R.id.miui_autostart_cell_title);
            miuiAutostartDescription = findViewById(R.id.miui_autostart_cell_description);
            miuiAutostartActionText = findViewById(R.id.miui_autostart_cell_actions_text);
            miuiAutostartImageView = findViewById(R.id.miui_autostart_cell_image_view);
            miuiAutostartActionsView = findViewById(R.id.miui_autostart_cell_actions_view);
            itemDecoration3 = findViewById(R.id.item_decoration_3);
        }

        itemDecoration1 = findViewById(R.id.item_decoration_1);
        itemDecoration2 = findViewById(R.id.item_decoration_2);

        AppServices host = ScreenFlashManager.getInstance().getHost();
        flow = host.getFlow();
        callback = host.getCallback();
        eventSource = getIntent().getStringExtra("INTENT_KEY_EVENT_SOURCE");
        // Only tested for emptiness at the end of onCreate; any missing cell makes it non-empty.
        String missingCells = "";
        phoneActionsView = findViewById(R.id.phone_contacts_cell_actions_view);
        phoneActionText.setBackground(ShapeDrawables.create(0xff448aff, DimenUtils.dp(6.0F), true));
        phoneActionText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                requestPhoneAndContacts();
            }
        });
        // isPermissionDone is true when the permission is not on this page or is already
        // granted. Both checks passing means the phone/contacts cell is already done.
        if (isPermissionDone(Manifest.permission.READ_PHONE_STATE) && isPermissionDone(Manifest.permission.READ_CONTACTS)) {
            // The new layout keeps the cell visible but shows it finished, with the animation
            // jumped to its end and the views dimmed to the 0.4 alpha the grant animation ends at.
            // currentIndex moves past one position per listed entry, which lands on the next step
            // when phone and contacts come first, as in DEFAULT_PERMISSIONS.
            if (newLayout) {
                ((LottieAnimationView)findViewById(R.id.phone_contacts_cell_actions_bg)).setProgress(1F);
                phoneImageView.setAlpha(0.4F);
                phoneTitle.setAlpha(0.4F);
                phoneDescription.setAlpha(0.4F);
                if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                    currentIndex++;
                }
                if (permissionList.contains(Manifest.permission.READ_CONTACTS)) {
                    currentIndex++;
                }
            } else {
                // The old layout hides the cell and its divider instead.
                phoneTitle.setVisibility(View.GONE);
                phoneActionsView.setVisibility(View.GONE);
                phoneDescription.setVisibility(View.GONE);
                itemDecoration1.setVisibility(View.GONE);
                // Skip to next permission checking

                permissionList.remove(Manifest.permission.READ_PHONE_STATE);
                permissionList.remove(Manifest.permission.READ_CONTACTS);
            }
        } else {
            // Phone and contacts form a single cell, so one increment covers either or both
            // missing.
            missingCells = missingCells + "Phone&Contacts + ";
            remainingCount++;
        }

        notificationActionsView = findViewById(R.id.notification_access_cell_actions_view);
        notificationActionText.setBackground(ShapeDrawables.create(0xff448aff, DimenUtils.dp(6.0F), true));
        notificationActionText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openNotificationSettings();
            }
        });
        // Counted as missing only when listed and not granted. In the new layout a granted entry
        // stays in permissionList, and advanceToNextPermission steps over it by checking the grant
        // again.
        if (!OverlayPermissionUtils.isNotificationAccessGranted(this) && permissionList.contains("NotificationAccessPermission")) {
            missingCells = missingCells + "NotificationAccess + ";
            remainingCount++;
        } else {
            // findViewById returns null when the chosen layout has no such view, hence the check.
            View decoration = findViewById(R.id.item_decoration_1);
            if (decoration != null) {
                decoration.setVisibility(View.GONE);
            }
            if (newLayout) {
                ((LottieAnimationView)findViewById(R.id.notification_access_cell_actions_bg)).setProgress(1F);
                notificationImageView.setAlpha(0.4F);
                notificationTitle.setAlpha(0.4F);
                notificationDescription.setAlpha(0.4F);
            } else {
                notificationTitle.setVisibility(View.GONE);
                notificationDescription.setVisibility(View.GONE);
                notificationActionsView.setVisibility(View.GONE);
                itemDecoration2.setVisibility(View.GONE);
            }
        }

        overlayActionsView = findViewById(R.id.draw_over_apps_cell_actions_view);
        overlayActionText.setBackground(ShapeDrawables.create(0xff448aff, DimenUtils.dp(6.0F), true));
        overlayActionText.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openOverlaySettings();
            }
        });
        // Same test as the notification cell. In the new layout a granted overlay step is removed
        // from permissionList so the walk never lands on it; the old layout keeps the entry but
        // hides the cell.
        if (!OverlayPermissionUtils.isOverlayGranted() && permissionList.contains("DrawOverlayPermission")) {
            missingCells = missingCells + "DrawOverApps";
            remainingCount++;
        } else {
            View decoration = findViewById(R.id.item_decoration_2);
            if (decoration != null) {
                decoration.setVisibility(View.GONE);
            }
            overlayActionsView.setVisibility(View.GONE);
            overlayTitle.setVisibility(View.GONE);
            overlayDescription.setVisibility(View.GONE);
            if (newLayout) {
                overlayImageView.setVisibility(View.GONE);
                permissionList.remove("DrawOverlayPermission");
            }
        }
        // Page version 1 uses a single larger, left-aligned title without the description; any
        // other version uses the two-line strings. The plural string is chosen when more than one
        // cell is missing.
        if (newLayout) {
            requestTitle = findViewById(R.id.request_permission_title);
            TextView summary = findViewById(R.id.request_permission_description);
            String format;
            if (featureConfig.getPageVersion() == 1) {
                summary.setVisibility(View.GONE);
                requestTitle.setTextSize(20);
                requestTitle.setGravity(Gravity.LEFT);
                requestTitle.setMaxLines(2);
                format = String.format(getString(remainingCount > 1 ? R.string.acb_request_permission_title_one_line : R.string.acb_request_permission_title_one_line_singular), remainingCount);
            } else {
                format = String.format(getString(remainingCount > 1 ? R.string.acb_request_permission_title_two_line : R.string.acb_request_permission_title_two_line_singular), remainingCount);
            }
            requestTitle.setText(format);
            requestActionButton = findViewById(R.id.request_permission_action);
            requestActionButton.setBackground(ShapeDrawables.create(0xff3487ff, DimenUtils.dp(24.0F), true));
            requestActionButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // onRequestStart fires only on the first press. Setting requestStarted also
                    // lets a finished cell animation move on to the next step.
                    if (!requestStarted) callback.onRequestStart();
                    requestStarted = true;
                    PermissionRequestActivity.this.advanceToNextPermission();
                }
            });
            // Captured after granted phone and contacts entries were skipped, so the first step
            // actually shown gets the first-step text. Example: with the default list and both
            // granted, currentIndex and startIndex are 2.
            startIndex = currentIndex;
        }
        // Does nothing in the old layout.
        updateActionUi();
        // Nothing missing means nothing to ask, so the page closes before use; otherwise the host
        // learns which entry point opened it.
        if (TextUtils.isEmpty(missingCells)) {
            finish();
        } else {
            callback.onEventSource(eventSource);
        }
        // Sets finishRequested first so onBackPressed lets the page close even while notification
        // access is still missing.
        ImageView closeButton = findViewById(R.id.close_button);
        closeButton.setBackgroundDrawable(ShapeDrawables.createWithPressedColor(getResources().getColor(android.R.color.white), 0xffd8d8d8, DimenUtils.dp(3.0F), true, true));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                finishRequested = true;
                PermissionRequestActivity.this.onBackPressed();
            }
        });
        // Grants reported through these events play the matching cell animation in onEvent;
        // onDestroy unregisters.
        EventBus.register("notification_permission_grant", this);
        EventBus.register("overlay_permission_grant", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Granted notification access counts as completing the page: it posts
        // overlay_all_permission_grant, tells the host and allows the finish. Otherwise a back
        // press is ignored until finishRequested is set, for example by the close button or by
        // advanceToNextPermission running past the last step.
        if (OverlayPermissionUtils.isNotificationAccessGranted(this)) {
            EventBus.post("overlay_all_permission_grant");
            callback.onDismiss();
            finishRequested = true;
        }
        if (finishRequested) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(this, permissions, grantResults);
        // Code 5 is the one requestPhoneAndContacts uses; other codes only go through
        // PermissionUtils.handlePermissionResult.
        switch (requestCode) {
            case 5:
                boolean allGranted = true;
                // A phone grant is reported at once, and the host is asked to show the
                // notification request. Only a READ_CONTACTS denial clears allGranted; CALL_PHONE
                // and ANSWER_PHONE_CALLS results are not looked at, and a request without contacts
                // leaves allGranted true.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            callback.onPhoneSettingsShown();
                            flow.showNotificationRequest();
                        }
                    } else if (Manifest.permission.READ_CONTACTS.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    callback.onContactsSettingsShown();
                }
                if (!allGranted) {
                    // After a contacts denial the state is read again: -2 marks it denied, the
                    // same test requestPhoneAndContacts uses, and allGranted becomes whether
                    // contacts is granted now.
                    int contactResult = PermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS);
                    contactDenied = contactResult == -2;
                    allGranted = contactResult == PackageManager.PERMISSION_GRANTED;
                }
                // When a permission was already marked denied, the host's phone route is opened.
                // firstResume makes the next onResume return early, so the settingsLaunchPending
                // check runs on a later resume.
                if (requestCount > 0 && (contactDenied || phoneDenied)) {
                    settingsLaunchPending = true;
                    firstResume = true;
                    flow.requestPhoneAccess(this);
                }
                // True plays the cell's grant animation; false asks the host to refresh.
                showPhoneContactsGuide(allGranted);
                return;
            default:
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the pending and denied flags and the event source, so a page recreated while the
        // user is in a settings screen still runs the onResume checks.
        outState.putBoolean("state_permission_settings_launch", settingsLaunchPending);
        outState.putBoolean("state_permission_notification_launch", notificationLaunchPending);
        outState.putBoolean("state_permission_overlay_launch", overlayLaunchPending);
        outState.putBoolean("state_permission_auto_start", autoStartPending);
        outState.putBoolean("phone", phoneDenied);
        outState.putBoolean("contact", contactDenied);
        outState.putString("state_event_source", eventSource);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation (unless state was restored), or after firstResume is
        // reset, is ignored. Later resumes, such as returning from a settings screen, check the
        // pending flags.
        if (firstResume) {
            firstResume = false;
            return;
        }
        // After the phone route, each permission that was marked denied and is now granted is
        // reported. Both granted plays the cell animation, whose end may advance the steps;
        // anything else asks the host to refresh.
        if (settingsLaunchPending) {
            boolean phoneReady = PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            boolean contactsReady = PermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (phoneReady && phoneDenied) {
                callback.onPhoneSettingsShown();
            }
            if (contactsReady && contactDenied) {
                callback.onContactsSettingsShown();
            }
            if (phoneReady && contactsReady) {
                showPhoneContactsGuide(true);
            } else {
                flow.refreshPermissionState();
            }
            settingsLaunchPending = false;
        }
        // The overlay and notification checks ask for a refresh only when the grant is still
        // missing; a grant is animated by onEvent when its event arrives. Each flag is cleared so
        // one trip is checked once.
        if (overlayLaunchPending) {
            if (!OverlayPermissionUtils.isOverlayGranted()) {
                flow.refreshPermissionState();
            }
            overlayLaunchPending = false;
        }
        if (notificationLaunchPending) {
            if (!OverlayPermissionUtils.isNotificationAccessGranted(this)) {
                flow.refreshPermissionState();
            }
            notificationLaunchPending = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before onResume, so clearing firstResume lets the first resume after recreation
        // check the restored flags. Missing denied flags default to true.
        super.onRestoreInstanceState(savedInstanceState);
        firstResume = false;
        settingsLaunchPending = savedInstanceState.getBoolean("state_permission_settings_launch", false);
        notificationLaunchPending = savedInstanceState.getBoolean("state_permission_notification_launch", false);
        overlayLaunchPending = savedInstanceState.getBoolean("state_permission_overlay_launch", false);
        autoStartPending = savedInstanceState.getBoolean("state_permission_auto_start", false);
        eventSource = savedInstanceState.getString("state_event_source", "");
        phoneDenied = savedInstanceState.getBoolean("phone", true);
        contactDenied = savedInstanceState.getBoolean("contact", true);
    }


    /**
     * Picks how to ask from the current state. Both marked -2 sends the user down the host's phone
     * route, and a later onResume checks the result. Otherwise the missing groups are requested
     * together under code 5, answered in onRequestPermissionsResult, and requestCount grows by the
     * number of groups asked. Example: phone granted and contacts not requests only
     * contactPermissions and adds 1. Both granted does nothing.
     */
    final void requestPhoneAndContacts() {
        // In the new layout the main button fires onRequestStart once instead.
        if (!newLayout) {
            callback.onRequestStart();
        }
        int phoneCheck = PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
        int contactCheck = PermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS);
        phoneDenied = phoneCheck == -2;
        contactDenied = contactCheck == -2;
        if (phoneDenied && contactDenied) {
            settingsLaunchPending = true;
            flow.requestPhoneAccess(this);
            requestCount++;
        } else if (phoneCheck != PackageManager.PERMISSION_GRANTED || contactCheck != PackageManager.PERMISSION_GRANTED) {
            if (phoneCheck != PackageManager.PERMISSION_GRANTED) {
                if (contactCheck != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestPermissions(this, getPermissionsToRequest(true, true), 5);
                    callback.onPhoneShown();
                    callback.onContactsShown();
                    requestCount += 2;
                } else {
                    PermissionUtils.requestPermissions(this, getPermissionsToRequest(true, false), 5);
                    callback.onPhoneShown();
                    requestCount++;
                }
            } else if (contactCheck != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermissions(this, getPermissionsToRequest(false, true), 5);
                requestCount++;
                callback.onContactsShown();
            }
        }
    }

    // True when the permission is not requested on this page or is already granted.
    private boolean isPermissionDone(String permission) {
        return !permissionList.contains(permission) || PermissionUtils.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    final void openNotificationSettings() {
        // Passes the host the result of OverlayPermissionUtils.isGrantedFor for this class, then
        // marks the trip so onResume can check notification access on return.
        boolean canRequest = OverlayPermissionUtils.isGrantedFor(PermissionRequestActivity.class);
        flow.notifyPermissionResult(canRequest);
        notificationLaunchPending = true;
        callback.onNotificationShown();
    }

    final void openOverlaySettings() {
        // Records the visit, has the host open the overlay route and marks this activity as
        // waiting in OverlayPermissionUtils; overlayLaunchPending lets onResume ask for a refresh
        // if the grant is still missing on return.
        PermissionStats.recordOverlayOpen(this);
        flow.requestOverlayAccess(this);
        OverlayPermissionUtils.markPending(PermissionRequestActivity.class, PermissionRequestActivity.class.getName());
        overlayLaunchPending = true;
    }

    /**
     * Acts on the entry at currentIndex in the new layout and returns false in the old one. A step
     * already done lowers remainingCount, moves currentIndex past it and recurses, so one press
     * skips every finished step; a step still missing is started, and currentIndex stays until a
     * later call finds it done. Running past the last entry sets finishRequested and goes back.
     * Each recursive call first raises currentIndex, so depth is bounded by the list size.
     */
    final boolean advanceToNextPermission() {
        boolean advanced = true;
        if (newLayout) {
            String currentType;
            // Reached when the last step was skipped; example: a list of three with currentIndex
            // 3.
            if (currentIndex >= permissionList.size()) {
                finishRequested = true;
                onBackPressed();
                return advanced;
            }
            if (permissionList == null || permissionList.size() <= 0) {
                advanced = false;
            } else {
                currentType = permissionList.get(currentIndex);
                updateActionUi();
                if (TextUtils.equals(currentType, Manifest.permission.READ_PHONE_STATE) || TextUtils.equals(currentType, Manifest.permission.READ_CONTACTS)) {
                    // Checks both permissions, not only currentType, and skips one position per
                    // listed entry, so phone and contacts are passed together; remainingCount
                    // drops once because they share a cell.
                    if (isPermissionDone(Manifest.permission.READ_PHONE_STATE) && isPermissionDone(Manifest.permission.READ_CONTACTS)) {
                        remainingCount--;
                        if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                            currentIndex++;
                        }
                        if (permissionList.contains(Manifest.permission.READ_CONTACTS)) {
                            currentIndex++;
                        }
                        advanceToNextPermission();
                        return true;
                    }
                    // currentIndex stays; the grant animation's end calls back here, and the check
                    // above then skips both.
                    requestPhoneAndContacts();
                } else if (!TextUtils.equals(currentType, "NotificationAccessPermission") && !TextUtils.equals(currentType, Manifest.permission.CALL_PHONE)) {
                    if (TextUtils.equals(currentType, "DrawOverlayPermission")) {
                        if (OverlayPermissionUtils.isOverlayGranted()) {
                            remainingCount--;
                            currentIndex++;
                            advanceToNextPermission();
                            return true;
                        }
                        openOverlaySettings();
                    } else if (TextUtils.equals(currentType, "AutoStartPermission")) {
                        // Auto-start has no grant check here, so the entry is removed rather than
                        // skipped: the next entry moves into currentIndex, and the next press acts
                        // on it.
                        PermissionStats.recordAutoStartOpen(this);
                        flow.openAutoStartSettings();
                        this.autoStartPending = true;
                        permissionList.remove("AutoStartPermission");
                        // The entry moved into place is a later step, so the button reads
                        // "continue" on it.
                        if (startIndex == currentIndex) {
                            startIndex = -1;
                        }
                    } else {
                        // An unrecognised type is skipped without changing remainingCount.
                        currentIndex++;
                        advanceToNextPermission();
                    }
                } else if (OverlayPermissionUtils.isNotificationAccessGranted(this)) {
                    remainingCount--;
                    currentIndex++;
                    advanceToNextPermission();
                    return true;
                } else {
                    openNotificationSettings();
                }
                // Covers removal of a trailing auto-start entry; example: removed at index 3 of 4
                // leaves size 3 and currentIndex 3.
                if (currentIndex >= permissionList.size()) {
                    finishRequested = true;
                    onBackPressed();
                }
                advanced = true;
            }
            return advanced;
        }
        return false;
    }

    /**
     * Phone group first, then contacts. Example: on API 26 and later this gives 3 + 1 = 4 entries,
     * below it 2 + 1 = 3. requestPhoneAndContacts never passes both false, which would throw.
     */
    private String[] getPermissionsToRequest(boolean phone, boolean contacts) {
        if (phone && contacts) {
            String[] phoneAndContact = new String[phonePermissions.length + contactPermissions.length];
            System.arraycopy(phonePermissions, 0, phoneAndContact, 0, phonePermissions.length);
            System.arraycopy(contactPermissions, 0, phoneAndContact, phonePermissions.length, contactPermissions.length);
            return phoneAndContact;
        } else if (phone) {
            return phonePermissions;
        } else {
            if (contacts) {
                return contactPermissions;
            }
            throw new IllegalArgumentException("No permissions group selected!");
        }
    }

    final String[] phonePermissions;
    {
        // ANSWER_PHONE_CALLS exists from API 26 (O), so it is only included there. The instance
        // initializer runs at construction, before onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            phonePermissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};
        } else {
            phonePermissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        }
    }
    final String[] contactPermissions = new String[]{Manifest.permission.READ_CONTACTS};

    /**
     * Redraws the main button and title for the current step; the old layout does nothing. An
     * index past the end is pulled back to the last entry, for example 2 becomes 1 for a two-entry
     * list, and an empty list gives -1, which skips the button update but still sets the title.
     */
    private void updateActionUi() {
        if (newLayout) {
            if (currentIndex >= permissionList.size()) {
                currentIndex = permissionList.size() - 1;
            }
            String currentType;
            if (currentIndex >= 0) {
                currentType = permissionList.get(currentIndex);
                // Each step type gets its own button color; any other type keeps the previous
                // background.
                switch (currentType) {
                    case Manifest.permission.READ_CONTACTS:
                    case Manifest.permission.READ_PHONE_STATE:
                        requestActionButton.setBackground(ShapeDrawables.create(0xff3487ff, DimenUtils.dp(24.0F), true));
                        break;
                    case "NotificationAccessPermission":
                        requestActionButton.setBackground(ShapeDrawables.create(0xff0cd028, DimenUtils.dp(24.0F), true));
                        break;
                    case "DrawOverlayPermission":
                        requestActionButton.setBackground(ShapeDrawables.create(0xffffae00, DimenUtils.dp(24.0F), true));
                        break;
                    case "AutoStartPermission":
                        requestActionButton.setBackground(ShapeDrawables.create(0xff7801e7, DimenUtils.dp(24.0F), true));
                        break;
                }
                // Matches the startIndex captured at the end of onCreate.
                // An AutoStart step at that index clears it.
                if (startIndex == currentIndex) {
                    requestActionButton.setText(R.string.acb_request_permission_action);
                } else {
                    requestActionButton.setText(R.string.acb_request_permission_action_continue);
                }
            }
            // Same strings and plural rule as onCreate, so the count follows remainingCount as
            // steps are skipped. Example: remainingCount 1 picks the singular string.
            String title;
            if (featureConfig.getPageVersion() == 1) {
                title = String.format(getString(
                    remainingCount > 1 ? R.string.acb_request_permission_title_one_line : R.string.acb_request_permission_title_one_line_singular
                ), remainingCount);
            } else {
                title = String.format(getString(
                    remainingCount > 1 ? R.string.acb_request_permission_title_two_line : R.string.acb_request_permission_title_two_line_singular
                ), remainingCount);
            }
            requestTitle.setText(title);
        }
    }

    /**
     * True plays the phone cell's grant animation. False means contacts is still not granted: in
     * the new layout the next onResume is skipped, and the host is asked to refresh.
     */
    private void showPhoneContactsGuide(final boolean shouldPlay) {
        if (shouldPlay) {
            LottieAnimationView animationView = findViewById(R.id.phone_contacts_cell_actions_bg);
            playCellAnimation(phoneActionText, animationView, newLayout ? new View[]{phoneImageView, phoneTitle, phoneDescription}
                                                         : new View[]{phoneTitle, phoneDescription}, phoneActionText);
            return;
        }
        if (newLayout) firstResume = true;
        flow.refreshPermissionState();
    }

    /**
     * Disables the action, dims the cell's views to 0.4 over 200 ms after a 950 ms delay, plays
     * the Lottie background and fades the action text out in 100 ms. When the Lottie animation
     * ends, the page closes if nothing listed is missing, or moves to the next step if the main
     * button was pressed; in the old layout requestStarted is never set, so the page stays.
     */
    private void playCellAnimation(View v, LottieAnimationView iconBg, View[] views, TextView description) {
        v.setClickable(false);
        for (View target : views) {
            target.animate().alpha(0.4F).setStartDelay(950L).setDuration(200).start();
        }
        iconBg.addAnimatorListener(new Animator.AnimatorListener() {
            public final void onAnimationCancel(Animator animation) {
            }

            public final void onAnimationRepeat(Animator animation) {
            }

            public final void onAnimationStart(Animator animation) {
            }

            public final void onAnimationEnd(Animator animator) {
                if (!hasMissingPermission(PermissionRequestActivity.this.permissionList)) {
                    PermissionRequestActivity.this.finishRequested = true;
                    PermissionRequestActivity.this.onBackPressed();
                } else if (PermissionRequestActivity.this.requestStarted) {
                    PermissionRequestActivity.this.advanceToNextPermission();
                }
            }
        });
        iconBg.playAnimation();
        description.animate().alpha(0F).setDuration(100).start();
    }

    @Override
    public final void onEvent(final String eventName, final EventData data) {
        MainThreadPoster.postDelayed(new Runnable() {
            public final void run() {
                if ("notification_permission_grant".equals(eventName)) {
                    LottieAnimationView animationView = findViewById(R.id.notification_access_cell_actions_bg);
                    playCellAnimation(notificationActionText, animationView, newLayout ? new View[]{notificationImageView, notificationDescription, notificationTitle}
                                                                       : new View[]{notificationDescription, notificationTitle}, notificationActionText);
                    callback.onOverlayShown();
                } else if ("overlay_permission_grant".equals(eventName)) {
                    LottieAnimationView animationView = findViewById(R.id.draw_over_apps_cell_actions_bg);
                    playCellAnimation(overlayActionText, animationView, newLayout ? new View[]{overlayImageView, overlayTitle, overlayDescription}
                                                                                 : new View[]{overlayTitle, overlayDescription}, overlayActionText);
                }
            }
        }, 200L);
    }
}
