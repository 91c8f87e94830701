/*
 * Adds nothing to ServiceActivity; every behaviour is inherited.
 */
package com.solmeza.ztx.personal_center;

import com.solmeza.ztx.service.ServiceActivity;

public class OwnActivity extends ServiceActivity {


}
