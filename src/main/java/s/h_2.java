package s;

/**
 * Holds one of three positions, x0 from the begin, y0 from the end, or w0 as a ratio. Each uses -1
 * to mean unset.
 */
public class h_2 extends e_2 {

    protected float w0 = -1;
    protected int x0 = -1;
    protected int y0 = -1;
    private d_2 z0 = C;
    private int A0 = 0;
    private int B0 = 0;

    public h_2() {
        K.clear();
        K.add(z0);
        for (int i = 0; i < J.length; i++) {
            J[i] = z0;
        }
    }

    @Override
    public void J0(r.d_2 system) {
        if (G() == null) {
            return;
        }
        int position = system.y(z0);
        // Orientation 1 puts the solved position in F0 and the size from G().v(). Orientation 0
        // swaps the two roles.
        if (A0 == 1) {
            F0(position);
            G0(0);
            h0(G().v());
            E0(0);
        } else {
            F0(0);
            G0(position);
            E0(G().P());
            h0(0);
        }
    }

    /**
     * Set the distance offset from the begin; negative offsets are ignored
     * @param offset distance to begin
     */
    public void O0(int offset) {
        if (offset > -1){
            w0 = -1f;
            x0 = offset;
            y0 = -1;
        }
    }

    /**
     * Set the distance offset from the end; negative offsets are ignored
     * @param offset distance to end
     */
    public void P0(int offset) {
        if (offset > -1){
            w0 = -1f;
            x0 = -1;
            y0 = offset;
        }
    }

    /**
     * Set the percent position from the start to the end
     * @param ratio relative position between start and end
     */
    public void Q0(float ratio) {
        // Every value above -1 is accepted, including negatives such as -0.5.
        if(ratio > -1) {
            w0 = ratio;
            x0 = -1;
            y0 = -1;
        }
    }

    /**
     * Same orientation is a no-op. Otherwise z0 becomes B for 1 and C for 0, and K and every slot
     * of J are reset to it.
     */
    public void R0(int o) {
        if (A0 == o) {
            return;
        }
        A0 = o;
        K.clear();

        if (A0 == 1){
            z0 = B;
        } else {
            z0 = C;
        }
        K.add(z0);
        for (int i = 0; i < J.length; i++){
            J[i] = z0;
        }
    }

    @Override
    public void f(r.d_2 system) {
        f_2 c = (f_2) G();
        if (c == null) {
            return;
        }
        d_2 left = c.m(d_2.b_2.LEFT);
        d_2 right = c.m(d_2.b_2.RIGHT);
        // Orientation 0 reads TOP and BOTTOM and entry 1 of N.M. Orientation 1 reads LEFT and
        // RIGHT and entry 0.
        boolean isTarget = N != null && N.M[0] == e_2.b_2.WRAP_CONTENT;
        if (A0 == 0) {
            left = c.m(d_2.b_2.TOP);
            right = c.m(d_2.b_2.BOTTOM);
            isTarget = N != null && N.M[1] == e_2.b_2.WRAP_CONTENT;
        }
        // The setters clear the other two fields, so at most one branch applies, checked in this
        // order.
        if (x0 != -1) {
            r.i_2 guide = system.q(z0);
            r.i_2 parent = system.q(left);
            system.e(guide, parent, x0, 8);
            if (isTarget) {
                system.h(system.q(right), guide, 0, 5);
            }
        } else if (y0 != -1) {
            r.i_2 guide = system.q(z0);
            r.i_2 parent = system.q(right);
            // Negated so that y0 = 20 places z0 20 units before the end anchor.
            system.e(guide, parent, -y0, 8);
            if (isTarget) {
                system.h(guide, system.q(left), 0, 5);
                system.h(parent, guide, 0, 5);
            }
        } else if (w0 != -1) {
            system.d(r.d_2.s(system, system.q(z0), system.q(right), w0));
        }
    }

    /**
     * z0 is returned only for the anchor pair on the current axis. The other axis breaks out of
     * the switch to the AssertionError, and the center, baseline and none anchors give null.
     */
    @Override
    public d_2 m(d_2.b_2 anchorType) {
        switch (anchorType) {
            case TOP:
            case BOTTOM:
                if (A0 == 0) {
                    return z0;
                }
                break;
            case LEFT:
            case RIGHT:
                if (A0 == 1) {
                    return z0;
                }
                break;
            case CENTER_X:
            case CENTER_Y:
            case CENTER:
            case BASELINE:
            case NONE:
                return null;
        }
        throw new AssertionError(anchorType.name());
    }

    public int K0() {
        return A0;
    }

    public int L0() {
        return x0;
    }

    public int M0() {
        return y0;
    }

    public float N0() {
        return w0;
    }

    @Override
    public boolean g() { return true; }
}
