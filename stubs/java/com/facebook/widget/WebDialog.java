/* Stand-in for the Facebook SDK 3.x (a sign-in and sharing service): the web feed dialog, a Dialog
 * showing the post with Share and Cancel. Share posts (a new post_id) when the session is open. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog implements View.OnClickListener {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * A null or closed session is accepted here; the SDK's builder throws a FacebookException
         * for a session that isn't open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.session = session;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    private final Session session;
    private final OnCompleteListener listener;

    /**
     * The post is plain text over two buttons, not the SDK's web page.
     */
    private WebDialog(FeedDialogBuilder builder) {
        super(builder.context);
        session = builder.session;
        listener = builder.listener;
        setTitle("Facebook");
        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView post = new TextView(builder.context);
        post.setText(builder.params.getString("name") + "\n" + builder.params.getString("caption") + "\n"
                + builder.params.getString("description") + "\n" + builder.params.getString("link") + "\n"
                + builder.params.getString("picture"));
        layout.addView(post);
        layout.addView(button(android.R.id.button1, "Share"));
        layout.addView(button(android.R.id.button2, "Cancel"));
        setContentView(layout);
    }

    private Button button(int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == android.R.id.button2) {
            listener.onComplete(null, new FacebookOperationCanceledException());
        } else if (session != null && session.isOpened()) {
            Bundle values = new Bundle();
            values.putString("post_id", UUID.randomUUID().toString());
            listener.onComplete(values, null);
        } else {
            listener.onComplete(null, new FacebookException("The session is not open"));
        }
    }
}
