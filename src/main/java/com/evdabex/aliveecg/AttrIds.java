/*
 * Collects int resource ids under readable field names. The first eighteen fields hold literal
 * numbers, and the rest copy ids from the generated R class, mostly animations from R.anim. All
 * fields are public, static and not final. Because they are not final, other code reads their
 * values at run time rather than having them inlined as compile-time constants.
 */
package com.evdabex.aliveecg;

public final class AttrIds {
    /**
     * Literal values, not references to R, so they do not follow any change in the generated ids;
     * the D to R fields sit close together, while A, B and C hold lower values.
     */
    public static int attrIdR = 2130772064;
    public static int attrIdQ = 2130772063;
    public static int attrIdP = 2130772060;
    public static int attrIdO = 2130772059;
    public static int attrIdN = 2130772058;
    public static int attrIdM = 2130772057;
    public static int attrIdL = 2130772056;
    public static int attrIdK = 2130772055;
    public static int attrIdJ = 2130772054;
    public static int attrIdI = 2130772053;
    public static int attrIdH = 2130772052;
    public static int attrIdG = 2130772051;
    public static int attrIdF = 2130772050;
    public static int attrIdE = 2130772049;
    public static int attrIdD = 2130772048;
    public static int attrIdA = 2130772025;
    public static int attrIdB = 2130772026;
    public static int attrIdC = 2130772028;
    /**
     * From here on each field simply mirrors a generated R id, so a renamed or removed resource
     * breaks compilation here rather than at the point of use.
     */
    public static int backEnter = R.anim.back_enter;
    public static int backEnterAnim = R.anim.back_enter_anim;
    public static int backExit = R.anim.back_exit;
    public static int backExitAnim = R.anim.back_exit_anim;
    /**
     * chartEnter and chartExit take attribute ids from R.attr, not animation resources from R.anim
     * like the fields around them, so they cannot be used interchangeably with those.
     */
    public static int chartEnter = R.attr.chartEnter;
    public static int chartExit = R.attr.chartExit;
    public static int enterAnim = R.anim.enter_anim;
    public static int enterAnimation = R.anim.enter_animation;
    public static int enterTransition = R.anim.enter_transition;
    /**
     * enter_animation repeats enterAnimation, and exit_animation below repeats exitAnimation: each
     * pair holds the same R.anim id, so either name can be used.
     */
    public static int enter_animation = R.anim.enter_animation;
    public static int exitAnim = R.anim.exit_anim;
    public static int exitAnimation = R.anim.exit_animation;
    public static int exitTransition = R.anim.exit_transition;
    public static int exit_animation = R.anim.exit_animation;
    public static int fadeInId = R.anim.fade_in_id;
    public static int fadeOutId = R.anim.fade_out_id;
    public static int finishEnterAnim = R.anim.finish_enter_anim;
    public static int finishExitAnim = R.anim.finish_exit_anim;
    public static int firstStepEnter = R.anim.first_step_enter;
    public static int firstStepPopEnter = R.anim.first_step_pop_enter;
    public static int firstStepPopExit = R.anim.first_step_pop_exit;
    public static int formEnterAnim = R.anim.form_enter_anim;
    public static int formExitAnim = R.anim.form_exit_anim;
    public static int fragmentEnterAnimation = R.anim.fragment_enter_animation;
    public static int launchEnter = R.anim.launch_enter;
    public static int launchExit = R.anim.launch_exit;
    public static int openEnterAnim = R.anim.open_enter_anim;
    public static int openExitAnim = R.anim.open_exit_anim;
    public static int pushEnterAnimation = R.anim.push_enter_animation;
    public static int pushExitAnimation = R.anim.push_exit_animation;
    public static int resultEnterAnim = R.anim.result_enter_anim;
    public static int resultExitAnim = R.anim.result_exit_anim;
    public static int reviewEnterAnim = R.anim.review_enter_anim;
    public static int reviewExitAnim = R.anim.review_exit_anim;
    public static int stepEnter = R.anim.step_enter;
    public static int stepExit = R.anim.step_exit;
    public static int transitionEnter = R.anim.transition_enter;
    public static int transitionExit = R.anim.transition_exit;
}
