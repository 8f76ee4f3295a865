/*
 * Lists outcomes a network load can report, from failure to success.
 */
package com.sf.network;

public enum NetworkError {
	NO_CONNECTION(1),
	NO_DATA(2),
	TIME_OUT(3),
	NETWORK_ERROR(4),
	SUCCESS(5);
	
	private NetworkError(int value){
		
	}
}
