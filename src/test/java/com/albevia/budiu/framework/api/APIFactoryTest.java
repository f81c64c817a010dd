package com.albevia.budiu.framework.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class APIFactoryTest {

    @Test
    public void keysResolveToTheirDomainsAndPaths() {
        // The pattern strips everything up to the domain segment, so only the path after it is
        // compared.
        assertEquals(APIFactory.getAPI("login").replaceAll("^.*/user/", ""), "login");
        // get_def_info1 is the health domain's get_def_info, not the safety one
        assertEquals(APIFactory.getAPI("get_def_info1").replaceAll("^.*/health/", ""), "get_def_info");
    }
}
