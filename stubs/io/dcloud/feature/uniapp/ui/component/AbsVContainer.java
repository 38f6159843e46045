// Stand-in for the uni-app container component (host program, not rebuilt); only a parameter type.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {}
