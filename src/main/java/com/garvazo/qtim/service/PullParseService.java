/*
 * Declares an empty public class with no state or behavior.
 */
package com.garvazo.qtim.service;

public class PullParseService {

}
