package com.file.explorer.foundation.base;

import androidx.fragment.app.Fragment;

/**
 * Plain base for fragments that build their own view in onCreateView.
 */
public abstract class BaseFragment extends Fragment {
}
