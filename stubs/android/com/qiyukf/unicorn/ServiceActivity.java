/* Stand-in for the QiYu customer-service SDK (not served by any registry here): only the members the app calls. */
package com.qiyukf.unicorn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.RequestPermissionEventEntry;
import com.qiyukf.unicorn.api.event.UnicornEventBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The chat screen: the title and consult source the app passed, the user info it set, the
 * conversation, a text box with 发送, and 图片, which asks the app (event type 5) for the
 * storage permission before picking a picture.
 */
public class ServiceActivity extends FragmentActivity {
    public static final String EXTRA_TITLE = "qiyu_title";
    public static final String EXTRA_SOURCE = "qiyu_source";
    private static final int PICK = 1;

    private TextView conversation;
    private boolean open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setTextSize(18);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        root.addView(title);
        TextView source = new TextView(this);
        source.setId(android.R.id.summary);
        source.setText("来源：" + getIntent().getStringExtra(EXTRA_SOURCE));
        root.addView(source);
        TextView user = new TextView(this);
        user.setId(android.R.id.text2);
        user.setText(describeUser());
        root.addView(user);
        ScrollView scroll = new ScrollView(this);
        conversation = new TextView(this);
        conversation.setId(android.R.id.text1);
        scroll.addView(conversation);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("请输入消息");
        root.addView(input);
        LinearLayout buttons = new LinearLayout(this);
        Button picture = new Button(this);
        picture.setId(android.R.id.button2);
        picture.setText("图片");
        picture.setOnClickListener(v -> askForPicture());
        buttons.addView(picture);
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) return;
            input.setText("");
            send(text);
        });
        buttons.addView(send);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        open = true;
        Unicorn.setUnreadCount(0);
        showConversation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        open = false;
    }

    private String describeUser() {
        if (Unicorn.userInfo == null) return "访客";
        StringBuilder sb = new StringBuilder("用户：").append(Unicorn.userInfo.userId);
        try {
            JSONArray data = new JSONArray(Unicorn.userInfo.data);
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                sb.append("\n").append(item.optString("label", item.optString("key"))).append("：").append(item.optString("value"));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    private void send(String text) {
        // The message is only added to the in-memory list shown on this screen; nothing goes over
        // the network, unlike the SDK, which delivers it to the service staff.
        Unicorn.messages.add("我：" + text);
        showConversation();
        // the service side acknowledges each message 3 s later (longer than a screen step settles,
        // so the user can close the chat before it arrives)
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Unicorn.receive("客服：已收到您的消息「" + text + "」", open);
            if (open) showConversation();
        }, 3000);
    }

    private void showConversation() {
        conversation.setText(TextUtils.join("\n", Unicorn.messages));
    }

    @SuppressWarnings("unchecked")
    private void askForPicture() {
        RequestPermissionEventEntry entry = new RequestPermissionEventEntry(Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE));
        UnicornEventBase<RequestPermissionEventEntry> handler = null;
        if (Unicorn.options != null && Unicorn.options.sdkEvents != null && Unicorn.options.sdkEvents.eventProcessFactory != null) {
            handler = (UnicornEventBase<RequestPermissionEventEntry>) Unicorn.options.sdkEvents.eventProcessFactory.eventOf(5);
        }
        if (handler == null) {
            pickPicture();
            return;
        }
        handler.onEvent(entry, this, new EventCallback<RequestPermissionEventEntry>() {
            @Override
            public void onProcessEventSuccess(RequestPermissionEventEntry event) {
                pickPicture();
            }

            @Override
            public void onNotProcessEvent(RequestPermissionEventEntry event) {
                Unicorn.messages.add("（未获得相册权限，无法发送图片）");
                showConversation();
            }
        });
    }

    private void pickPicture() {
        startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode == PICK && resultCode == Activity.RESULT_OK && uri != null) {
            // A picked picture only adds a text line with the file's last path segment, and it
            // gets the same automatic acknowledgement as text; the SDK sends the image itself as a
            // picture message.
            send("[图片] " + uri.getLastPathSegment());
        }
    }
}
