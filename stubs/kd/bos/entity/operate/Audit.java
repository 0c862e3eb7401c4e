// Stand-in for the host platform: the audit operation of a bill; the view stores the bill through the ORM.
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Audit extends FormOperate {
    public Audit(IFormView view) {
        super("audit", view);
    }
}
