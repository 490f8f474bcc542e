/*
 * Keeps an image view in step with a radio group that chooses the bed side. Each choice swaps the
 * picture and stores a mode tag that ConfirmClickListener later reads: left 1, right 2, both 3,
 * nothing 0.
 */
package com.cyteria.ibedflex.connection;

import android.widget.ImageView;
import android.widget.RadioGroup;

import com.derucci.ngmatt.derucci.R;

class PositionRadioListener implements RadioGroup.OnCheckedChangeListener {
    final BedSessionManager owner;
    final ImageView imageView;
    /**
     * Zero selects the cama_simple picture for the nothing choice, and any other value selects
     * ninguno_select.
     */
    final int position;

    PositionRadioListener(BedSessionManager owner, ImageView imageView, int primeraSession) {
        this.owner = owner;
        this.imageView = imageView;
        this.position = primeraSession;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioCamaGroup, int i) {
        Integer modChange = Integer.valueOf(0);
        // The tag is reset to 0 before the switch, so an unknown id, which returns early, leaves
        // mode 0 instead of the previous choice.
        this.imageView.setTag(modChange);
        switch (i) {
            case R.id.rb_both:
                this.imageView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.owner.activity, R.drawable.ambos_select));
                modChange = Integer.valueOf(3);
                break;
            case R.id.rb_left:
                this.imageView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.owner.activity, R.drawable.lecho_select_left));
                modChange = Integer.valueOf(1);
                break;
            case R.id.rb_nothing:
                // Nothing keeps mode 0, and only the picture depends on the position.
                if (this.position == 0) {
                    this.imageView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.owner.activity, R.drawable.cama_simple));
                    break;
                }
                this.imageView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.owner.activity, R.drawable.ninguno_select));
                break;
            case R.id.rb_right:
                this.imageView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.owner.activity, R.drawable.lecho_select_right));
                modChange = Integer.valueOf(2);
                break;
            default:
                return;
        }
        this.imageView.setTag(modChange);
    }
}
