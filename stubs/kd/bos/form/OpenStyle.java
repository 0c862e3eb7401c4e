// Stand-in for the host platform: how and how large a form is shown.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.Modal;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
