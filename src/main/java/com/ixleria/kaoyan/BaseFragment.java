/*
 * Empty abstract base over the support Fragment; it adds no members.
 */
package com.ixleria.kaoyan;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {


}
