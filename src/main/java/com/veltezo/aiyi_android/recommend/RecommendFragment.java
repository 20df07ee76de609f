/*
 * An empty support Fragment with no views or behaviour of its own.
 */
package com.veltezo.aiyi_android.recommend;

import android.support.v4.app.Fragment;

public class RecommendFragment extends Fragment {
}
