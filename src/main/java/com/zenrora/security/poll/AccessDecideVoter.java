/*
 * Contract for a voter that grants, abstains or denies access to a secured object given its
 * attributes, and states what it can judge.
 */
package com.zenrora.security.poll;

import com.zenrora.security.Authentication;
import com.zenrora.security.ConfigAttribute;
import com.zenrora.security.ConfigAttributeDefinition;

public interface AccessDecideVoter {

	int ACCESS_OK = 1;
	int ACCESS_ABSTAIN = 0;
	int ACCESS_NO = -1;
	
	int vote(Authentication authentication,Object secureObject,ConfigAttributeDefinition config);
	
	boolean supports(ConfigAttribute attribute);
	
	boolean supports(Class clz);
}
