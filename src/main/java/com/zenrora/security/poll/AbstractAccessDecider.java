/*
 * Shared base for access deciders that poll a list of voters. It holds the voters and the rule for
 * when every voter abstains, and reports what the voter set supports. Subclasses implement decide
 * by tallying votes and calling checkAllowIfAllAbstains when no voter decided.
 */
package com.zenrora.security.poll;

import com.zenrora.security.AccessDecider;
import com.zenrora.security.AccessDeniedException;
import com.zenrora.security.ConfigAttribute;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public abstract class AbstractAccessDecider implements AccessDecider,InitializingBean {

	private List<AccessDecideVoter> voters;
	private boolean allowIfAllAbstain;
	
	/**
	 * Denies unless allowIfAllAbstain is set. The flag defaults to false, so an all-abstain result
	 * is refused by default.
	 */
	protected final void checkAllowIfAllAbstains(){
		if(!isAllowIfAllAbstain()){
			throw new AccessDeniedException("不允许访问");
		}
	}
	
	@Override
	public boolean supports(ConfigAttribute attribute) {
		// True if any voter supports the attribute, so an empty voter list supports none.
		for (AccessDecideVoter judge : this.voters) {
			if (judge.supports(attribute)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean supports(Class clz) {
		// Unlike the attribute check, every voter must support the class, so an empty list
		// supports all.
		for (AccessDecideVoter judge : this.voters) {
			if (!judge.supports(clz)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// Fails startup when no voter list is set, because the supports methods and subclass
		// decide loops iterate it without a null check.
		Assert.notNull(voters);
	}

	public List<AccessDecideVoter> getVoters() {
		return voters;
	}

	public void setVoters(List<AccessDecideVoter> voters) {
		this.voters = voters;
	}

	public boolean isAllowIfAllAbstain() {
		return allowIfAllAbstain;
	}

	public void setAllowIfAllAbstain(boolean allowIfAllAbstain) {
		this.allowIfAllAbstain = allowIfAllAbstain;
	}
	
	
}
