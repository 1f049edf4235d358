/*
 * Grants access as soon as any voter grants. Otherwise it denies if at least one voter denied, and
 * leaves all-abstain cases, including an empty voter list, to the abstain rule.
 */
package com.zenrora.security.poll;

import com.zenrora.security.AccessDeniedException;
import com.zenrora.security.Authentication;
import com.zenrora.security.ConfigAttributeDefinition;
import com.zenrora.security.InsufficientAuthenticationException;

public class AffiramtiveAccessDecider extends AbstractAccessDecider {
	@Override
	public void decide(Authentication authentication, Object securedObject,
			ConfigAttributeDefinition config) throws AccessDeniedException, InsufficientAuthenticationException {
		int deny = 0; //记录不允许访问的次数
		
		for(AccessDecideVoter voter : getVoters()){
			// Voters are asked in list order. For example, votes ABSTAIN, NO, OK end at the OK,
			// and access is granted despite the earlier denial.
			switch (voter.vote(authentication, securedObject, config)) {
			case AccessDecideVoter.ACCESS_OK:
				// 如果有一票允许，直接退出，不再检查后续的表决
				return;

			case AccessDecideVoter.ACCESS_NO:
				deny++;
				break;

			default:
				break;
			}
		}
		
		// 没有任何voter允许访问
		//若存在不通过，则抛出异常
		if(deny > 0){
			throw new AccessDeniedException("不允许访问");
		}
		checkAllowIfAllAbstains();
	}
}
