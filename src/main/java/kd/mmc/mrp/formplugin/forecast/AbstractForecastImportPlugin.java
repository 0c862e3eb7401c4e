/*
 * Drives a forecast file import. A click on upload opens the file named by the filepath field and
 * hands it, with the current user's id, to the subclass's dealData. Any validation errors it
 * collects are shown joined by " | ". The protected setters record progress, tip, whole-file
 * refusal, row counts, completion and any exception stack as strings in the page cache.
 */
package kd.mmc.mrp.formplugin.forecast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageTypes;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 预测引入：点击 upload 读取 filepath 指向的 .xlsx，进度、提示和结果记在页面缓存中
 */
public abstract class AbstractForecastImportPlugin extends AbstractFormPlugin {

    protected abstract void dealData(InputStream excelInputStream, long userId, List<String> validateErrors);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click is never called for the upload control.
        this.getControl("upload").addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        List<String> errors = new ArrayList<>();
        // The try-with-resources closes the stream even when dealData throws.
        try (InputStream in = new FileInputStream((String) this.getModel().getValue("filepath"))) {
            dealData(in, RequestContext.get().getCurrUserId(), errors);
        } catch (Exception e) {
            // Any exception, a missing file included, is recorded and notified; errors gathered
            // before it are still shown below.
            setExceptionStack(e);
        }
        if (!errors.isEmpty()) {
            this.getView().showMessage(ResManager.loadKDString("引入数据有误。", "AbstractForecastImportPlugin_0",
                    "mmc-mrp-formplugin"), String.join(" | ", errors), MessageTypes.Default);
        }
    }

    protected void setProgress(int progress) {
        this.getPageCache().put("progress", String.valueOf(progress));
    }

    protected void setTip(String tip) {
        this.getPageCache().put("tip", tip);
    }

    /** The file was refused as a whole. */
    protected void setAllError(boolean allError) {
        this.getPageCache().put("allerror", String.valueOf(allError));
    }

    protected void setCompleted() {
        // Completion also sets progress to 100, before the completed flag is stored.
        setProgress(100);
        this.getPageCache().put("completed", "true");
    }

    protected void setRowCache(int allRow, int successRow) {
        this.getPageCache().put("allrow", String.valueOf(allRow));
        this.getPageCache().put("successrow", String.valueOf(successRow));
    }

    protected void setExceptionStack(Exception e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        this.getPageCache().put("exception", stack.toString());
        this.getView().showErrorNotification(e.toString());
    }
}
