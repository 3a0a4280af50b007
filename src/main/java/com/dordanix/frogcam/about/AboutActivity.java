package com.dordanix.frogcam.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.drawable.StringResources;
import app.drawable.ViewIds;
import com.dordanix.frogcam.R;
import com.dordanix.frogcam.base.UserSession;
import com.dordanix.frogcam.base.api.data.config.AppConfiguration;
import com.dordanix.frogcam.base.api.data.config.ChatType;
import com.dordanix.frogcam.base.api.data.config.HelpType;
import com.dordanix.frogcam.base.utilities.BuildConfigUtils;
import com.dordanix.frogcam.base.utilities.ZendeskHelper;

/** The menu's About screen: the app's name and installed version, and the help centre and live chat of the configuration. */
public class AboutActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.skin_about_title);
        setContentView(R.layout.about_activity);

        TextView version = findViewById(R.id.about_version);
        String appVersion = BuildConfigUtils.getAppVersion(this);
        version.setText(appVersion != null ? appVersion : "");

        UserSession session = UserSession.getInstance();
        AppConfiguration config = session.getProfile();
        ZendeskHelper zendeskHelper = new ZendeskHelper(config, getApplicationContext());
        // the rows of what ZendeskHelper handles: a Zendesk help centre and live chat
        showRow(ViewIds.about_help_row, ViewIds.about_help_row_divider,
                config.getHelpConfig() != null && config.getHelpConfig().getType() == HelpType.ZENDESK,
                view -> zendeskHelper.startHelpCenter(session.getUser()));
        showRow(ViewIds.about_live_chat_row, ViewIds.about_live_chat_row_divider,
                config.getChatConfig() != null && config.getChatConfig().getType() == ChatType.ZENDESK,
                view -> zendeskHelper.startLiveChat(session.getUser(), new String[0]));
    }

    private void showRow(int rowId, int dividerId, boolean shown, View.OnClickListener listener) {
        View row = findViewById(rowId);
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
        findViewById(dividerId).setVisibility(shown ? View.VISIBLE : View.GONE);
        row.setOnClickListener(listener);
    }
}
