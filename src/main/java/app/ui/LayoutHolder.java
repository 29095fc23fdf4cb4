package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordaro.smartmetaldetector.R;

/**
 * Holds the root, message and action views of one inflated tooltip layout.
 */
public class LayoutHolder {

    private View rootView;
    private TextView messageText;
    private View actionView;

    public LayoutHolder(final Context context) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // until the caller attaches the view.
        this(LayoutInflater.from(context).inflate(R.layout.smart_tooltip, null));
    }

    /**
     * Instantiates a new View holder.
     *
     * @param view the view
     */
    public LayoutHolder(View view) {

        this.rootView = view;
        // findViewById returns null if the layout lacks the id; hide and show would then throw.
        this.messageText = view.findViewById(R.id.message_text);
        this.actionView = view.findViewById(R.id.action_view);
    }

    /**
     * Gets message text.
     *
     * @return the message text
     */
    public TextView getMessageText() {
        return messageText;
    }

    /**
     * Gets root view.
     *
     * @return the root view
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Gets action view.
     *
     * @return the action view
     */
    public View getActionView() {
        return actionView;
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike GONE.
     */
    public void hide() {
        getActionView().setVisibility(View.INVISIBLE);
    }

    public void show() {
        getActionView().setVisibility(View.VISIBLE);
    }
}
