/*
 * Passes the given RCloudService to BaseLogic and adds nothing of its own.
 */
package io.rong.imkit.logic;

import io.rong.imkit.service.RCloudService;

public class TestLogic extends BaseLogic{

    public TestLogic(RCloudService fCloudService) {
        super(fCloudService);
    }

}
