/*
 * Stand-in for com.testin.agent.d.b.d (from the outside Testin crash-report SDK that no registry
 * serves), written from the calls of g.java: holder of the report period the server sets
 * ("rperiod"; 0 while none is set). e.d.b() stores it, h.a().b() puts it back.
 */
package com.testin.agent.d.b;

public class d {

	public static long a;

	private d() {
	}
}
