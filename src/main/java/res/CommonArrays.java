package res;

import com.evdabex.aliveecg.R;

/**
 * Resource ids that the callers reach by name, held as public static fields.
 */
public final class CommonArrays {
    public static int details_bradycardia_header = R.array.details_bradycardia_header;
    public static int details_bradycardia_items = R.array.details_bradycardia_items;
    public static int details_normal_header = R.array.details_normal_header;
    public static int details_normal_items = R.array.details_normal_items;
    public static int details_normal_sinus_header = R.array.details_normal_sinus_header;
    public static int details_normal_sinus_items = R.array.details_normal_sinus_items;
    public static int details_possible_atrial_fibrillation_header = R.array.details_possible_atrial_fibrillation_header;
    public static int details_possible_atrial_fibrillation_items = R.array.details_possible_atrial_fibrillation_items;
    public static int details_supraventricular_ectopy_header = R.array.details_supraventricular_ectopy_header;
    public static int details_supraventricular_ectopy_items = R.array.details_supraventricular_ectopy_items;
    public static int details_tachycardia_header = R.array.details_tachycardia_header;
    public static int details_tachycardia_items = R.array.details_tachycardia_items;
    public static int details_unclassified_items = R.array.details_unclassified_items;
    public static int details_ventricular_ectopy_header = R.array.details_ventricular_ectopy_header;
    public static int details_ventricular_ectopy_items = R.array.details_ventricular_ectopy_items;
    public static int details_wide_qrs_header = R.array.details_wide_qrs_header;
    public static int details_wide_qrs_items = R.array.details_wide_qrs_items;
}
