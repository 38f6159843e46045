// Stand-in for the uni-app component data (host program, not rebuilt); only a parameter type.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {}
