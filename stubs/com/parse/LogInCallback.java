// Stand-in for the Parse SDK type com.parse.LogInCallback: told the signed-in user.
package com.parse;

public interface LogInCallback {
	void done(ParseUser user, ParseException e);
}
