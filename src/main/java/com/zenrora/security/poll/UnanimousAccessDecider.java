/*
 * Grants only when no voter denies and at least one grants. A single denial ends the poll with an
 * exception, and when all voters abstain, the abstain rule decides.
 */
package com.zenrora.security.poll;

import com.zenrora.security.AccessDeniedException;
import com.zenrora.security.Authentication;
import com.zenrora.security.ConfigAttributeDefinition;
import com.zenrora.security.InsufficientAuthenticationException;

public class UnanimousAccessDecider extends AbstractAccessDecider {
	@Override
	public void decide(Authentication authentication, Object securedObject,
			ConfigAttributeDefinition config) throws AccessDeniedException, InsufficientAuthenticationException {
		int ok = 0;
		int abstain = 0;
		
		for(AccessDecideVoter voter:getVoters()){
			switch (voter.vote(authentication, securedObject, config)) {
			case AccessDecideVoter.ACCESS_OK:
				ok++;
				break;

			// Any vote other than OK or NO counts as an abstention. The default label's position
			// does not change which case a NO matches.
			default:
				abstain++;
				break;

			case AccessDecideVoter.ACCESS_NO:
				throw new AccessDeniedException("不允许访问");
				
			}
		}
		
		if(ok > 0){
			return;
		}
		checkAllowIfAllAbstains();
	}
}
