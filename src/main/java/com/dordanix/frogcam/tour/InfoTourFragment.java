/*
 * Modal tour-info fragment with a close button. The host context must implement InfoTourListener,
 * which is captured in onAttach. A tap on close reports a button-tap analytics event and then asks
 * the listener to close, and each onResume reports a screen view.
 */
package com.dordanix.frogcam.tour;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordanix.frogcam.base.BaseFragment;
import com.dordanix.frogcam.base.Button;

import analytics.event.EventBuilder;
import app.drawable.AppLayoutIds;
import app.drawable.FrogCamApplication;
import app.drawable.ViewIds;

import lombok.Lombok;

public class InfoTourFragment extends BaseFragment {
    /**
     * Implemented by the host; it receives this fragment so it knows which instance asked to
     * close.
     */
    public interface InfoTourListener {
        void onCloseRequested(InfoTourFragment fragment);
    }

    /**
     * Assigned in onAttach and null before that point.
     */
    private InfoTourListener listener = null;

    private void notifyListener() {
        // Reads the field once, so the null check and the call both use the same reference.
        InfoTourListener currentListener = listener;

        if(currentListener != null) {
            currentListener.onCloseRequested(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A failed cast is rethrown with a message naming the required interface, so a host that
        // does not implement it fails at attach time rather than on the first tap.
        try {
            listener = (InfoTourListener)context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " +
                    InfoTourListener.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppLayoutIds.tour_modal, container, false);

        com.dordanix.frogcam.base.Button closeButton =
                (Button)rootView.findViewById(ViewIds.tour_modal_close_button);

        // The event is reported first; if report throws, notifyListener is never reached.
        closeButton.setOnClickListener(view -> {
            try {
                FrogCamApplication.getInstance().getEventDispatcher().report(
                        new EventBuilder()
                        .eventForButtonTapEvent("Close", closeButton.getText().toString())
                );

                notifyListener();
            } catch(Throwable e) {
                // sneakyThrow rethrows any Throwable unchanged, checked ones included, which a
                // lambda could not otherwise declare.
                throw Lombok.sneakyThrow(e);
            }
        });

        return rootView;
    }



    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this fragment is tracked again.
        super.onResume();

        ((FrogCamApplication)getBaseActivity().getApplication()).trackScreen(
                getScreenName(),
                getBaseActivity(),
                InfoTourFragment.class.getName());
    }

    @Override
    public String getScreenName() {
        return "Info Tour";
    }
}
