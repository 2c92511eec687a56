package com.dorlerio.pairs.fragments;

import android.support.v4.app.Fragment;

/**
 * Application share fragment
 * 
 */
public class ShareFragment extends Fragment {
}
