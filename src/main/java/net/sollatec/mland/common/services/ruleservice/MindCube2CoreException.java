/*
 * Checked exception carrying a message that describes a failed rule package operation.
 */
package net.sollatec.mland.common.services.ruleservice;

public class MindCube2CoreException extends Exception {

	private static final long serialVersionUID = -5024637322216569086L;

	public MindCube2CoreException( String str ){
		super(str);
	}
	
}
