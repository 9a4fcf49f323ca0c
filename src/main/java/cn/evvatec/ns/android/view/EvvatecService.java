/*
 * Service that ServiceLauncher starts; it adds nothing to BaseService.
 */
package cn.evvatec.ns.android.view;

import cn.evvatec.ns.android.download.BaseService;

public class EvvatecService extends BaseService {
}
