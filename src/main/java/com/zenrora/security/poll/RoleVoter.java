/*
 * Votes on role attributes. It considers only attributes whose text starts with the role prefix,
 * and grants when the user holds one of them.
 */
package com.zenrora.security.poll;

import com.zenrora.security.Authentication;
import com.zenrora.security.ConfigAttribute;
import com.zenrora.security.ConfigAttributeDefinition;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class RoleVoter implements AccessDecideVoter {

	private String rolePrefix = "ROLE_";
	
	@Override
	public int vote(Authentication authentication, Object securedObject,
			ConfigAttributeDefinition cad) {
		// Stays ABSTAIN when no attribute is a role. Once a role is seen, the result becomes NO
		// unless some role is held exactly. For example, attributes [IS_AUTH, ROLE_ADMIN] with
		// authorities [ROLE_USER] give NO, while adding ROLE_ADMIN to the authorities gives OK.
		int result = ACCESS_ABSTAIN;
		String[] authorities = authentication.getAuthorities();
		for(ConfigAttribute attr:cad.getConfigAttributes()){
			if(!supports(attr)){
				continue;
			}
			result = ACCESS_NO;
			if(ArrayUtils.contains(authorities, attr.getAttribute())){
				return ACCESS_OK;
			}
		}
		return result;
	}

	@Override
	public boolean supports(ConfigAttribute attribute) {
		// With an empty prefix, every non-blank attribute counts as a role.
		return StringUtils.isNotBlank(attribute.getAttribute()) && attribute.getAttribute().startsWith(getRolePrefix());
	}

	@Override
	public boolean supports(Class clz) {
		return true;
	}

	public String getRolePrefix() {
		return rolePrefix;
	}

	public void setRolePrefix(String rolePrefix) {
		this.rolePrefix = rolePrefix;
	}
	
	
}
