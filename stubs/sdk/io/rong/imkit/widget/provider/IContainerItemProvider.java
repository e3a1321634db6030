// Stand-in for RongCloud IM kit's IContainerItemProvider (io.rong.imkit.widget.provider): the message templates
// through which the conversation screen draws a message type.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    /** Builds the view of one item; the screen then binds it, and reuses it for items of the same kind. */
    View newView(Context context, ViewGroup group);

    /**
     * A template for one MessageContent type (named by the subclass's @ProviderTag): the
     * conversation screen calls newView, then bindView for each message, and onItemClick on a tap.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The one-line summary of a message, e.g. in a conversation list. */
        public abstract Spannable getContentSummary(T data);

        public Spannable getContentSummary(Context context, T data) {
            return getContentSummary(data);
        }

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }
}
