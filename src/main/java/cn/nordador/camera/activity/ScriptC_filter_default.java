/*
 * Java binding for the RenderScript script in the raw resource filter_default. forEach_root runs
 * its root kernel over one output allocation, after checking that the allocation's element matches
 * four unsigned bytes per cell. The invoke_ methods each pack one or two floats and call an
 * exported script function by its fixed index.
 */
package cn.nordador.camera.activity;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_filter_default extends ScriptC {
    private static final String __rs_resource_name = "filter_default";
    // Constructor
    public  ScriptC_filter_default(RenderScript rs) {
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 "filter_default",
                 "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_filter_default(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // U8_4, four unsigned bytes per cell as in RGBA_8888 bitmaps, is the only element
        // forEach_root accepts.
        u8_4Element = Element.U8_4(rs);
    }

    private Element u8_4Element;

    private static final int mExportForEachIdx_root = 0;
    public void forEach_root(Allocation aout) {
        // A mismatched allocation, for example one with float4 cells, throws before the kernel is
        // launched.
        if (!aout.getType().getElement().isCompatible(u8_4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // No input allocation is passed, so the root kernel only writes each cell of aout.
        forEach(mExportForEachIdx_root, (Allocation) null, aout, null);
    }

    /**
     * Invokable indexes 0 to 4 number the exported functions separately from the forEach index 0
     * above.
     */
    private static final int mExportFuncIdx_setBrightness = 0;
    public void invoke_setBrightness(float b) {
        FieldPacker setBrightness_fp = new FieldPacker(4);
        setBrightness_fp.addF32(b);
        invoke(mExportFuncIdx_setBrightness, setBrightness_fp);
    }

    private static final int mExportFuncIdx_setContrast = 1;
    public void invoke_setContrast(float c) {
        FieldPacker setContrast_fp = new FieldPacker(4);
        setContrast_fp.addF32(c);
        invoke(mExportFuncIdx_setContrast, setContrast_fp);
    }

    private static final int mExportFuncIdx_setSaturation = 2;
    public void invoke_setSaturation(float s) {
        FieldPacker setSaturation_fp = new FieldPacker(4);
        setSaturation_fp.addF32(s);
        invoke(mExportFuncIdx_setSaturation, setSaturation_fp);
    }

    private static final int mExportFuncIdx_setCornerRadius = 3;
    public void invoke_setCornerRadius(float r) {
        FieldPacker setCornerRadius_fp = new FieldPacker(4);
        setCornerRadius_fp.addF32(r);
        invoke(mExportFuncIdx_setCornerRadius, setCornerRadius_fp);
    }

    private static final int mExportFuncIdx_setSize = 4;
    public void invoke_setSize(float w, float h) {
        // Eight bytes hold two 32-bit floats, width first.
        FieldPacker setSize_fp = new FieldPacker(8);
        setSize_fp.addF32(w);
        setSize_fp.addF32(h);
        invoke(mExportFuncIdx_setSize, setSize_fp);
    }

}
