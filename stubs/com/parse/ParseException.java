// Stand-in for the Parse SDK class com.parse.ParseException: never thrown here.
package com.parse;

public class ParseException extends Exception {
}
