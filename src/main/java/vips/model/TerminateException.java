package vips.model;

/**
 * Exception, die das Beenden der Programmausführung signalisiert
 */
public class TerminateException extends Exception {
	
}
