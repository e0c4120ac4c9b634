/*
 * An IOException that carries only a message, so code catching IOException also catches it.
 */
package technologies.angular.bvms.chemistry;

import java.io.IOException;

public class ServerResponseException extends IOException{
	 	private static final long serialVersionUID = 1L;
	    public ServerResponseException(String message) {
	        super(message);
	    }
}
