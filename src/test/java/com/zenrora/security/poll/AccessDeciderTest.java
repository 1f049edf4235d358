/*
 * Checks the affirmative and unanimous access deciders over two RoleVoters, one default and one
 * set to the PERM_ prefix. It also checks how allowIfAllAbstain changes the outcome when no voter
 * recognizes any attribute.
 */
package com.zenrora.security.poll;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.security.*;
import com.zenrora.security.provider.UsernamePasswordAuthenticationToken;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class AccessDeciderTest {
    static final Authentication USER =
            new UsernamePasswordAuthenticationToken("u", "p", new String[]{"ROLE_USER"});

    static AbstractAccessDecider decider(AbstractAccessDecider d) {
        // The second voter reads PERM_ attributes, so PERM_X gets a vote of its own.
        RoleVoter perm = new RoleVoter();
        perm.setRolePrefix("PERM_");
        d.setVoters(Arrays.asList(new RoleVoter(), perm));
        return d;
    }

    static ConfigAttributeDefinition cad(String... attrs) {
        return new ConfigAttributeDefinition(attrs);
    }

    @Test
    void affirmativeGrantsOnAnyYes() {
        AbstractAccessDecider d = decider(new AffiramtiveAccessDecider());
        // One yes from ROLE_USER is enough, even though ROLE_ADMIN and PERM_X are not held.
        d.decide(USER, null, cad("ROLE_ADMIN", "ROLE_USER", "PERM_X"));
        assertThrows(AccessDeniedException.class, () -> d.decide(USER, null, cad("ROLE_ADMIN")));
        // A token created without roles is denied even for ROLE_USER.
        assertThrows(AccessDeniedException.class,
                () -> d.decide(new UsernamePasswordAuthenticationToken("u", "p"), null, cad("ROLE_USER")));
        // Prefix matching is case-sensitive, so role_user draws only abstentions, which deny by
        // default.
        assertThrows(AccessDeniedException.class, () -> d.decide(USER, null, cad("role_user")));
        d.setAllowIfAllAbstain(true);
        d.decide(USER, null, cad("role_user"));
        // Allowing on abstention does not turn a real no into a grant.
        assertThrows(AccessDeniedException.class, () -> d.decide(USER, null, cad("ROLE_ADMIN")));
    }

    @Test
    void unanimousDeniesOnAnyNo() {
        AbstractAccessDecider d = decider(new UnanimousAccessDecider());
        d.decide(USER, null, cad("ROLE_USER"));
        // A single no, from PERM_X, vetoes despite the yes for ROLE_USER.
        assertThrows(AccessDeniedException.class, () -> d.decide(USER, null, cad("ROLE_USER", "PERM_X")));
        // IS_OPEN matches neither prefix, so both voters abstain and the request is denied until
        // allowIfAllAbstain is set.
        assertThrows(AccessDeniedException.class, () -> d.decide(USER, null, cad("IS_OPEN")));
        d.setAllowIfAllAbstain(true);
        d.decide(USER, null, cad("IS_OPEN"));
    }
}
