// Stand-in for the host platform: the base of a bill plug-in; the host opens its form in a bill view.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
