package com.veldavel.cabbydriver;

import android.support.v4.app.Fragment;

/**
 * The live ride-request screen. isActive is true while it is showing, so PrebookFragment does not
 * replace it with the home screen.
 */
public class RequestFragment extends Fragment {

    public static boolean isActive;
}
