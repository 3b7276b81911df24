/*
 * Builds the help screen text from an HTML help resource, then appends a contact line whose email
 * label can be tapped to open an email chooser. The host activity must implement the nested
 * listener interface. The interface is checked when the fragment attaches and cleared when it
 * detaches.
 */
package com.veldavel.cabbydriver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavel.cabbydriver.common.LogEntry;

public class HelpFragment extends android.support.v4.app.Fragment {
    OnFragmentInteractionListener listener;

    TextView helpText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes the fragment fail at once, at attach
        // time.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        helpText = (TextView) view.findViewById(R.id.textView);
        Spanned spanned = Html.fromHtml(getString(R.string.help));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);

        stringBuilder.append("\n");
        stringBuilder.append(getString(R.string.help_us));
        stringBuilder.append(" ");
        String endPart = getString(R.string.help_email);
        stringBuilder.append(endPart);
        // The span runs from the builder length minus the label length up to the end, so it covers
        // exactly the email label appended just above. Text appended later would fall outside it.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@rides.example"});
                    Intent chooser = Intent.createChooser(emailIntent, "Send email to Rides");
                    startActivity(chooser);
                } catch (Exception ex) {
                    // Any failure while building or starting the chooser is logged instead of
                    // crashing the screen.
                    LogEntry.logException(0, "help", ex);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the usual link underline and paints the label in the transparentblack
                // color resource instead.
                ds.setUnderlineText(false);
                int color = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.transparentblack);
                ds.setColor(color);
            }
        },stringBuilder.length()-endPart.length(), stringBuilder.length(),stringBuilder.getSpanFlags(endPart));
        helpText.setText(stringBuilder);
        helpText.setLinksClickable(true);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // label would not respond.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped span from flashing a selection color.
        helpText.setHighlightColor(Color.TRANSPARENT);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }
}
