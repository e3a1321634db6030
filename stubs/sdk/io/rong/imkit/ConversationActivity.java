// Stand-in for RongCloud IM kit's conversation screen (io.rong.imkit): a title and the list of one
// conversation's messages, each drawn by the message template registered for its type (newView,
// bindView) under its sender's name; a tap on a message goes to the template's onItemClick.
// Its views are built in code.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationActivity extends Activity {
    static final String EXTRA_TYPE = "conversationType";
    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_TITLE = "title";

    private Conversation.ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = Conversation.ConversationType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        Group group = RongIM.getInstance().getGroupInfo(targetId);
        if (TextUtils.isEmpty(title) && group != null) {
            title = group.getName();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setId(android.R.id.title);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = messages.get(position);
                IContainerItemProvider.MessageProvider template = RongIM.getInstance().getTemplate(message.getContent());
                template.onItemClick(((Row) view.getTag()).content, position, message.getContent(), new UIMessage(message));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Messages sent or received while this screen was away show when it comes back.
        messages.clear();
        // A message whose content type has no registered template is left out of the list here,
        // while RongCloud's own kit shows such a message as an unknown message.
        for (Message message : RongIM.getInstance().getMessages(type, targetId)) {
            // A message with no template of its type cannot be drawn.
            if (RongIM.getInstance().getTemplate(message.getContent()) != null) {
                messages.add(message);
            }
        }
        // Only this method fills the list, so a message that arrives while the screen is open
        // appears only after the screen next resumes; RongCloud's own conversation screen adds it
        // as it arrives.
        adapter.notifyDataSetChanged();
    }

    private String senderName(Message message) {
        UserInfo userInfo = message.getContent().getUserInfo();
        if (userInfo == null) {
            userInfo = RongIM.getInstance().getUserInfo(message.getSenderUserId());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
            return userInfo.getName();
        }
        return message.getSenderUserId() == null ? "" : message.getSenderUserId();
    }

    private static class Row {
        TextView name;
        View content;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return Math.max(1, RongIM.getInstance().getTemplateCount());
        }

        @Override
        public int getItemViewType(int position) {
            return RongIM.getInstance().getTemplateIndex(
                    RongIM.getInstance().getTemplate(messages.get(position).getContent()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            IContainerItemProvider.MessageProvider template = RongIM.getInstance().getTemplate(message.getContent());
            LinearLayout rowView = (LinearLayout) convertView;
            Row row;
            if (rowView == null) {
                rowView = new LinearLayout(ConversationActivity.this);
                rowView.setOrientation(LinearLayout.VERTICAL);
                rowView.setPadding(16, 8, 16, 8);
                row = new Row();
                row.name = new TextView(ConversationActivity.this);
                row.content = template.newView(ConversationActivity.this, rowView);
                rowView.addView(row.name);
                rowView.addView(row.content);
                rowView.setTag(row);
            } else {
                row = (Row) rowView.getTag();
            }
            // Own messages on the right, the others' on the left.
            rowView.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND
                    ? Gravity.END : Gravity.START);
            row.name.setText(senderName(message));
            template.bindView(row.content, position, message.getContent(), new UIMessage(message));
            return rowView;
        }
    }
}
