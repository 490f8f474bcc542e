/*
 * Detail screen for the profile stored in the activity's currentEntity. onCreateView inflates the
 * layout and binds the name, type and function texts, the bed image and eight tube images. It then
 * attaches listeners to the modify, send and legend views and calls updateProfileView to fill
 * everything from currentEntity. currentEntity must be set beforehand, as ProfileClickListener
 * does, or updateProfileView fails on its first read.
 */
package com.cyteria.ibedflex.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.MainActivity2;
import com.cyteria.ibedflex.util.AppUtils;

public class ProfileFragment extends Fragment {
    MainActivity2 activity;
    ImageView tube1, tube2, tube3, tube4, tube5, tube6, tube7, tube8, legendIcon;
    TextView nameText, functionText, typeText;
    Button modifyButton, sendButton;
    RelativeLayout imgCamachica;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.detalle_perfil,null);
        activity = (MainActivity2) getActivity();
        activity.setToolbarTitle(getString(R.string.perfil));

        imgCamachica = (RelativeLayout) v.findViewById(R.id.linear_img_cama);
        tube1 = (ImageView) v.findViewById(R.id.tubo1);
        tube2  = (ImageView) v.findViewById(R.id.tubo2);
        tube3  = (ImageView) v.findViewById(R.id.tubo3);
        tube4  = (ImageView) v.findViewById(R.id.tubo4);
        tube5  = (ImageView) v.findViewById(R.id.tubo5);
        tube6  = (ImageView) v.findViewById(R.id.tubo6);
        tube7  = (ImageView) v.findViewById(R.id.tubo7);
        tube8  = (ImageView) v.findViewById(R.id.tubo8);
        nameText = (TextView) v.findViewById(R.id.nombre_perfil);
        typeText = (TextView) v.findViewById(R.id.tipo_perfil);
        functionText = (TextView) v.findViewById(R.id.funcion_ergo);
        modifyButton = (Button) v.findViewById(R.id.button_modificar);
        modifyButton.setOnClickListener(new ModifyProfileClickListener(this));
        sendButton = (Button) v.findViewById(R.id.button_enviar);
        sendButton.setOnClickListener(new SideSelectionClickListener(this));
        legendIcon = (ImageView) v.findViewById(R.id.image_info_leyenda);
        legendIcon.setOnClickListener(new LegendClickListener(this));

        // Must run after all the findViewById calls above, since updateProfileView writes straight
        // into these fields.
        updateProfileView();

        return v;
    }

    /**
     * Can be called again after currentEntity changes, to refresh the same views without
     * rebuilding them.
     */
    public void updateProfileView()  {
        nameText.setText(activity.currentEntity.getName());
        // The ergonomic function code picks the texts. "0" shows the automatic type with an empty
        // function line, "1" shows the automatic type plus the ergonomic function label, and "2"
        // shows the manual type with an empty function line. Any other code leaves both texts as
        // the layout set them.
        if (activity.currentEntity.getErgonomicFunction().equals("0")) {
            typeText.setText(getResources().getString(R.string.automatico));
            functionText.setText("");
        } else if (activity.currentEntity.getErgonomicFunction().equals("1")){
            typeText.setText(getResources().getString(R.string.automatico));
            functionText.setText(getResources().getString(R.string.funcion_ergonomica));
        } else if (activity.currentEntity.getErgonomicFunction().equals("2")){
            typeText.setText(getResources().getString(R.string.manual));
            functionText.setText("");
        }

        // The pressures string holds one character per tube. It needs at least eight characters,
        // since indexes 0 to 7 are read below and a shorter string throws
        // StringIndexOutOfBoundsException.
        String iam = activity.currentEntity.getPressures();

        // Only the exact string "Female" selects cama_chica2; any other value, including a
        // different casing, selects cama_chico2.
        if (activity.currentEntity.getSex().equals("Female")) {
            imgCamachica.setBackgroundResource(R.drawable.cama_chica2);
        } else {
            imgCamachica.setBackgroundResource(R.drawable.cama_chico2);
        }

        // AppUtils.getTubeResource turns each character into a drawable; character 0 drives tube1,
        // and so on up to character 7 for tube8.
        tube1.setImageResource(AppUtils.getTubeResource(iam.charAt(0)));
        tube2.setImageResource(AppUtils.getTubeResource(iam.charAt(1)));
        tube3.setImageResource(AppUtils.getTubeResource(iam.charAt(2)));
        tube4.setImageResource(AppUtils.getTubeResource(iam.charAt(3)));
        tube5.setImageResource(AppUtils.getTubeResource(iam.charAt(4)));
        tube6.setImageResource(AppUtils.getTubeResource(iam.charAt(5)));
        tube7.setImageResource(AppUtils.getTubeResource(iam.charAt(6)));
        tube8.setImageResource(AppUtils.getTubeResource(iam.charAt(7)));
    }
}
