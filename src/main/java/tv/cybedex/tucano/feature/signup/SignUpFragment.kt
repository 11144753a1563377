/*
 * Builds a sign-up form at runtime from field descriptions loaded when the fragment attaches, and
 * passes user input and navigation through SignUpViewModel. onViewCreated sets up the toolbar,
 * creates the Next button, shows the loading view, registers the LiveData observers and then calls
 * viewModel.onViewCreated. When policyLoaded emits, each field description becomes a view that is
 * appended to the container in an Rx stream, and the password watcher is attached. Text and
 * checkbox changes recompute whether Next is enabled and push the password and email pairs to the
 * view model. Views are found again by the string getFieldKey returns, which is the same string
 * each builder gets through setId.
 */
package tv.cybedex.tucano.feature.signup

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavController
import androidx.navigation.findNavController
import base.BaseViewModelFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.calvaren.R
import databinding.FragmentSignUpBinding
import form.CheckboxFormField
import form.FormField
import form.TextFormField
import config.ConfigHelper
import helpers.SignUpFormHelper
import helpers.ToolbarHelper
import java.util.ArrayList
import java.util.LinkedHashMap
import javax.inject.Inject
import io.reactivex.ObservableSource
import listeners.SignUpCallbacks
import listeners.SignUpCallbacks as SignUpListener
import logging.Logger
import model.FormSubmission
import tv.cybedex.tucano.TucanoApplication
import tv.cybedex.tucano.common.model.Language
import tv.cybedex.tucano.common.model.user.BeemixFormField
import tv.cybedex.tucano.common.model.user.FieldType
import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse
import tv.cybedex.tucano.common.view.BeemixDropListInputLayout
import tv.cybedex.tucano.feature.faq.FAQActivity
import sd.DeviceUtils
import sd.StringUtils
import utils.applyColor
import utils.dp
import utils.hide
import utils.setShow
import utils.show
import viewmodel.SignUpViewModel
import viewmodel.SignUpViewModelFactory

/**
 * Also serves as the TextWatcher for every text field except password, so any edit in those fields
 * recomputes the Next state.
 */
class SignUpFragment : BaseViewModelFragment<SignUpViewModel, SignUpViewModelFactory>(), TextWatcher {

    /**
     * Set in onAttach to the host context when it implements SignUpCallbacks, and null otherwise.
     */
    private var listener: SignUpListener? = null
    /**
     * Read in mapFieldToView for non-terms checkboxes. If the config or its allowsNewsOptions is
     * null, that checkbox produces no view.
     */
    @Inject var configHelper: ConfigHelper = TucanoApplication.getAppComponent()
    /**
     * Holds the policy-load subscription. onDetach disposes and replaces it.
     */
    var disposables = io.reactivex.disposables.CompositeDisposable()
        private set

    /**
     * Field descriptions from SignUpFormHelper, assigned in onAttach. They are turned into views
     * in this order when policyLoaded emits.
     */
    private var fields = listOf<BeemixFormField>()
    /**
     * Every input field built so far, in build order. updateNextEnabled reads it for emptiness and
     * submitForm reads it for values. It is cleared at the start of each policyLoaded rebuild.
     */
    private var fieldViews = arrayListOf<FormField>()
    /**
     * Password policy labels keyed by field name, so evaluatePassword can recolor each rule's
     * label as it is met.
     */
    private val labelViews = LinkedHashMap<String, AppCompatTextView>()

    /**
     * The host context when it implements SignUpCallbacks. It receives every formSubmit emission
     * through saveForm, and while it is null those emissions are not forwarded.
     */
    var callbacks: SignUpCallbacks? = null
        private set
    /**
     * Assigned in onViewCreated before observeViewModel registers the observers that navigate.
     */
    private lateinit var navController: NavController

    /**
     * Handed to the base class through provideViewModelFactory.
     */
    @Inject var viewModelFactory = SignUpViewModelFactory(this)

    /**
     * Assigned in onCreateView. Every view lookup by tag searches from its root.
     */
    lateinit var binding: FragmentSignUpBinding
    /**
     * Created in setupViews but added to the container only after all fields, so it always ends up
     * below them.
     */
    lateinit var nextButton: AppCompatButton

    companion object {

    }


    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
     * Error observers look up their target views at emission time, which means an emission that
     * arrives before the fields are built finds no view and does nothing.
     */
    private fun observeViewModel() {
        viewModel.nextEnabled.observe(viewLifecycleOwner) { enable ->
            nextButton.isEnabled = enable
    }

        viewModel.passwordConfirmError.observe(viewLifecycleOwner) { error ->
            (binding.root.findViewWithTag<TextInputLayout>(getFieldKey("password_confirm")))?.apply {
                this.error = error
                // An empty message turns error display off, so posting "" clears an earlier error.
                isErrorEnabled = error.isNotEmpty()
            }
        }

        viewModel.emailConfirmError.observe(viewLifecycleOwner) { error ->
            (binding.root.findViewWithTag<TextInputLayout>(getFieldKey("email_confirm")))?.apply {
                this.error = error
                isErrorEnabled = error.isNotEmpty()
            }
        }
        // Each emission replaces the adapter on the "country" spinner. If that spinner has not
        // been built, the list is ignored.
        viewModel.countries.observe(viewLifecycleOwner) { countries ->
            val field = binding.root.findViewWithTag<AppCompatSpinner>(getFieldKey("country"))
            field?.let {
                val countriesAdapter = ArrayAdapter(it.context, android.R.layout.simple_list_item_1, countries)
                it.adapter = countriesAdapter
            }
        }

        // loadLanguages posts this list only after all fields are added, so the
        // "preferred_language" spinner, if it is in the form, already exists.
        viewModel.languages.observe(viewLifecycleOwner) { languages ->
            val field = binding.root.findViewWithTag<AppCompatSpinner>(getFieldKey("preferred_language"))
            field?.let {
                val languageAdapter = ArrayAdapter(it.context, android.R.layout.simple_list_item_1,
                    languages)
                it.adapter = languageAdapter
            }
    }


        // The pair holds a field name and a string resource id, and -1 means no error. For
        // example, ("email", -1) clears the email field's error, while ("email", someResId) shows
        // that string.
        viewModel.fieldError.observe(viewLifecycleOwner) { error ->
            (binding.root.findViewWithTag<TextInputLayout>(getFieldKey(error.first)))?.apply {
                this.error = if (error.second != -1) getString(error.second) else null
                this.isErrorEnabled = error.second != -1
            }
        }

        // The lookup uses the field name plus "_container", so "country" becomes
        // "subscription_form_country_container". Unlike fieldError, the resource id is always
        // resolved and has no -1 case.
        viewModel.dropListError.observe(viewLifecycleOwner) { error ->
            (binding.root.findViewWithTag<BeemixDropListInputLayout>(getFieldKey(error.first + "_container")))?.apply {
                setError(getString(error.second))
            }
        }

        // The three navigation observers each navigate on every emission of their LiveData.
        viewModel.validationNavigate.observe(viewLifecycleOwner) {
            navController.navigate(R.id.action_signUpFragment_to_validationFragment)
        }

        viewModel.offersNavigate.observe(viewLifecycleOwner) {
            // The offers screen receives IS_ADD_PRODUCT set to true.
            navController.navigate(R.id.action_signUpFragment_to_offersFragment, bundleOf(
                "IS_ADD_PRODUCT" to true))
        }

        viewModel.thanksNavigate.observe(viewLifecycleOwner) {
            navController.navigate(R.id.action_signUpFragment_to_thanksFragment)
        }

        // Forwards the submission built in submitForm, after the view model has processed it, to
        // the host activity.
        viewModel.formSubmit.observe(viewLifecycleOwner) { formSubmission ->
            callbacks?.saveForm(formSubmission)
        }

        viewModel.step.observe(viewLifecycleOwner) { step ->
            setCurrentStep(step!!)
        }

        // Drives the loading overlay separately from the show and hide calls in setupViews and
        // policyLoaded.
        viewModel.getVisibility().observe(viewLifecycleOwner) {
            binding.loading.root.visibility = if (it) View.VISIBLE
            else View.GONE
        }

        // Rebuilds the form views once the password policy is known, since policy labels and
        // password checks depend on it. Both collections are cleared first so fields from an
        // earlier emission are not counted again.
        viewModel.policyLoaded.observe(viewLifecycleOwner) { response ->
            fieldViews.clear()
            labelViews.clear()
            // flatMap comes after observeOn, so mapFieldToView inflates views on the main thread
            // and only the iteration over fields starts on the io scheduler.
            io.reactivex.Observable.fromIterable(fields)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap { field -> mapFieldToView(field, response) }
                .doOnComplete {
                    // doOnComplete runs after every onNext has added its view, so the button is
                    // appended last.
                    binding.container.addView(nextButton)
                    viewModel.onFieldsReady()
                    loadLanguages()
                    binding.container.show()
                    binding.loading.root.hide()
                    // This has to run after the views exist because the watcher finds the password
                    // field by tag.
                    attachPasswordWatcher(response)
                }
                .subscribe({ view ->
                    binding.container.addView(view)
                }, {
                    // If the stream fails, doOnComplete never runs, so the container stays hidden
                    // and the loading view stays visible.
                    Logger.logException(it)
                }).let {
                    // Tracked so that onDetach can stop a build that is still in progress.
                    disposables.add(it)
                }
        }

    }

    /**
     * Returns an Observable of zero or one view. A null result, which comes from a non-terms
     * checkbox when allowsNewsOptions is null, becomes an empty stream, so nothing is added for
     * that field.
     */
    private fun mapFieldToView(
        it: BeemixFormField,
        response: PasswordPolicyResponse?
    ): ObservableSource<out View> {
        val view: View? = when(it.type) {
            FieldType.LABEL -> {
                createLabel(it.id, it.name, it.show)
            }

            FieldType.LABEL_POLICY -> {
                createPolicyLabel(response, it.id, it.name, R.color.primary_3_color, it.show)
            }

            FieldType.LIST -> {
                createDropList(
                    it.name,
                    it.mandatory,
                    it.defaultValue,
                    it.placeholder,
                    it.list,
                    it.show
                )
            }

            FieldType.CHECKBOX -> {
                // The accept_terms checkbox keeps the defaults: enabled and unchecked. Other
                // checkboxes take enabled and checked from the config, falling back to true and
                // false when those values are null.
                if (it.name == "accept_terms") {
                    createTermsCheckbox(it.name, it.mandatory, show = it.show)
                } else {
                    val allowsNewsOptions = configHelper.getConfig()?.allowsNewsOptions
                    allowsNewsOptions?.let { options ->
                        createTermsCheckbox(it.name, it.mandatory, options.enabled?:true, options.allowNews?:false, it.show)
                    }
                }
            }

            else -> {
                // password skips the fragment's TextWatcher. It gets its own
                // watcher in attachPasswordWatcher; the confirm fields are not excluded.
                createTextField(it.name, it.type, it.mandatory, it.defaultValue, it.placeholder, it.additionalInfo, arrayOf("password"), it.show)
            }
        }
        return io.reactivex.Observable.fromIterable(listOfNotNull(view))
    }

    override fun getViewModelClass(): Class<SignUpViewModel> {
        return SignUpViewModel::class.java
    }

    override fun provideViewModelFactory(): SignUpViewModelFactory {
        return viewModelFactory
    }

    /**
     * Inflates with attachToRoot false, since the fragment system attaches the returned root
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater,
            R.layout.fragment_sign_up,
            container,
            false
        )
        this.binding = binding as FragmentSignUpBinding
        return this.binding.root
    }

    /**
     * The order matters. setupViews creates nextButton before observers that use it are
     * registered, and viewModel.onViewCreated runs last so any emissions it causes reach
     * registered observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = view.findNavController()
        ToolbarHelper.setupToolbar(activity as AppCompatActivity?, binding.toolbar, true, false)

        ToolbarHelper.setTitle(
            activity,
            (activity as AppCompatActivity?)?.supportActionBar,
            getString(R.string.sign_up_page_title)
        )
        setupViews()
        observeViewModel()
        viewModel.onViewCreated()
    }

    /**
     * The negative button only dismisses the dialog. The positive button finishes the hosting
     * activity.
     */
    private fun showCancelDialog() {
        val alertDialog = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme)
            .setTitle(R.string.subscription_dialog_cancel_title)
            .setMessage(R.string.subscription_dialog_cancel_message)
            .setNegativeButton(android.R.string.cancel)
            { dummy1, dummy2 -> }
            .setPositiveButton(android.R.string.ok) { dummy, dummy2 ->
                onExitConfirmed(dummy, dummy2)
            }
            .create()
        alertDialog.show()
    }

    private fun onExitConfirmed(dummy: DialogInterface, dummy2: Int) {
        activity?.finish()
    }

    /**
     * Calls the view model only when at least one of the two email texts is non-empty.
     */
    private fun updateEmailState() {
        val emailKey = getFieldKey("email")
        val email = binding.root.findViewWithTag<TextInputLayout>(emailKey)?.editText?.text.toString()
        val emailConfirmKey = getFieldKey("email_confirm")
        val emailConfirm =binding.root.findViewWithTag<TextInputLayout>(emailConfirmKey)?.editText?.text.toString()
        if (email.isNotEmpty() || emailConfirm.isNotEmpty()) {
            viewModel.updateEmail(email, emailConfirm)
        }
    }

    private fun updateNextEnabled() {
        // Collects the ids of every empty field. Next is enabled when there are none, when only
        // username is empty, or when exactly email and email_confirm are empty. For example,
        // {email, email_confirm} enables it, but {email, email_confirm, username} does not.
        val errorIds = ArrayList(fieldViews.filter { it.isEmpty() }.map { it.getFieldId() })
        val nextEnabled = errorIds.isEmpty() || (errorIds.size == 1 && errorIds.contains(getFieldKey("username"))) || (errorIds.size == 2 && errorIds.containsAll(listOf(
            getFieldKey("email"), getFieldKey("email_confirm"))))
        // After the Next state is set, the password and email pairs are pushed again, so their
        // confirm errors are recomputed on every change.
        viewModel.setNextEnabled(nextEnabled)
        updatePasswordState()
        updateEmailState()
    }


    /**
     * Works like updateEmailState for the password pair: when both texts are empty the view model
     * is not called.
     */
    private fun updatePasswordState() {
        val passwordKey = getFieldKey("password")
        val password =binding.root.findViewWithTag<TextInputLayout>(passwordKey)?.editText?.text.toString()
        val passwordConfirmKey = getFieldKey("password_confirm")
        val passwordConfirm = binding.root.findViewWithTag<TextInputLayout>(passwordConfirmKey)?.editText?.text.toString()
        if (password.isNotEmpty() || passwordConfirm.isNotEmpty()) {
            viewModel.updatePassword(password, passwordConfirm)
        }
    }

    /**
     * The button is inflated with no parent, so its layout params are set here. The top margin is
     * 16dp when DeviceUtils.isMobile is false and 50dp when it is true, and the other margins are
     * 32dp.
     */
    private fun createNextButton(id: Int, text: String): AppCompatButton {
        val button = layoutInflater.inflate(R.layout.view_subscription_button, null) as AppCompatButton
        button.text = text
        button.id = id
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.setMargins(32.dp, if (!DeviceUtils.isMobile(requireContext())) 16.dp else 50.dp, 32.dp, 32.dp)
        button.layoutParams = lp
        return button
    }


    /**
     * The checkbox is added to fieldViews, so it takes part in the emptiness check and in
     * submission. Every change to its checked state recomputes Next. Its two links open the FAQ
     * screen on the privacy policy and the terms.
     */
    private fun createTermsCheckbox(name: String, mandatory: Boolean = false, enabled: Boolean = true, checked: Boolean = false, show: Boolean, ): ConstraintLayout {
        val formField = CheckboxFormField.Builder()
            .setContext(context)
            .setId(getFieldKey(name))
            .setName(getLocalizedString(context, name)?:name)
            .setMandatory(mandatory)
            .setEnabled(enabled)
            .setShow(show)
            .setChecked(checked)
            .setLinks(listOf(
                CheckboxFormField.Link(getString(R.string.privacy_policy_link)) {
                    FAQActivity.companion.start(requireActivity(), FAQActivity.FaqType.PRIVACY_POLICY)
                },
                CheckboxFormField.Link(getString(R.string.terms_and_conditions_link)) {
                    FAQActivity.companion.start(requireActivity(), FAQActivity.FaqType.TOS)
                },)
            )
            .build()
        fieldViews.add(formField)
        formField.checkbox().setOnCheckedChangeListener { _, _ ->
            updateNextEnabled()
        }
        return formField.root()
    }

    /**
     * Added to fieldViews, so its value is submitted and included in the emptiness check. No
     * change listener is attached here.
     */
    private fun createDropList(name: String, mandatory: Boolean, defaultValue: String, placeholder: String, list: List<String>, show: Boolean): BeemixDropListInputLayout {
        val formField = BeemixDropListInputLayout.BeemixDropListInputLayoutBuilder()
            .setContext(context)
            .setId(getFieldKey(name))
            .setName(getLocalizedString(context, name)?:name)
            .setMandatory(mandatory)
            .setDefaultValue(defaultValue)
            .setList(list)
            .setShow(show)
            .build()
        fieldViews.add(formField)
        return formField
    }

    /**
     * The text is the localized "subscription_form_<name>" string, or the raw name if no such
     * string exists.
     */
    private fun createLabel(id: Int, name: String, show: Boolean): AppCompatTextView {
        val label = layoutInflater.inflate(R.layout.view_subscription_label, null) as AppCompatTextView
        label.text = getLocalizedString(label.context, name)?:name
        label.id = id
        label.setShow(show)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(16.dp, 16.dp, 16.dp, 16.dp)
        label.layoutParams = lp
        return label
    }

    /**
     * Labels start in primary_3_color, and evaluatePassword switches each one to white once its
     * rule is met. Text is set only when the policy enables the rule; for example, when
     * isUpperCaseEnabled is false the uppercase label stays empty. An empty label gets height 0 so
     * it takes no space, but it is still stored in labelViews. The minimum falls back to 8 when
     * minCharacters is absent.
     */
    private fun createPolicyLabel(policy: PasswordPolicyResponse?, id: Int, name: String, tint: Int, show: Boolean): AppCompatTextView {
        val label = layoutInflater.inflate(R.layout.view_subscription_label_policy, null) as AppCompatTextView
        label.setShow(show)
        label.applyColor(label.context, tint)
        when (name) {
            "at_least_one_uppercase" -> {
                if (policy != null && policy.defaultResult.isUpperCaseEnabled) {
                    label.text = getLocalizedString(label.context, name) ?: name
                }
            }
            "special_characters" -> {
                if (policy != null && policy.defaultResult.isSpecialCharacterEnabled) {
                    label.text = String.format(label.resources.getString(R.string.special_characters), policy.defaultResult?.specialCharacters)
                    label.tag = policy.defaultResult.specialCharacters
                }
            }
            "mininum_characters" -> {
                if (policy != null) {
                    label.text = String.format(label.resources.getString(R.string.minimum_characters), policy.defaultResult?.minCharacters ?: 8)
                }
            }
            "at_least_one_numbers" -> {
                if (policy != null && policy.defaultResult.isNumbersEnabled) {
                    label.text = getLocalizedString(label.context, name) ?: name
                }
            }

            else -> label.text = getLocalizedString(label.context, name)?:name
        }
        if (label.text.isEmpty()) {
            label.id = id
            label.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            label.height = 0
        }
        labelViews[name] = label
        return label
    }

    /**
     * Names listed in textWatcherExclude get neither the fragment's watcher nor the setShow call
     * on the edit text. They are still added to fieldViews, so they are checked and submitted like
     * the other fields.
     */
    private fun createTextField(name: String, fieldType: FieldType, mandatory: Boolean, defaultValue: String, placeholder: String, additionalInfo: String, textWatcherExclude: Array<String>, show: Boolean): ConstraintLayout {
        val formField = TextFormField.Builder()
            .setContext(context)
            .setId(getFieldKey(name))
            .setName(getLocalizedString(context, name)?:name)
            .setType(fieldType)
            .setMandatory(mandatory)
            .setDefaultValue(defaultValue)
            .setPlaceholder(getLocalizedString(context, placeholder)?:placeholder)
            .setAdditionalInfo(getLocalizedString(context, additionalInfo)?:additionalInfo)
            .setShow(show)
            .build()
        formField.root().setShow(show)
        fieldViews.add(formField)
        if (!textWatcherExclude.contains(name)) {
            formField.textInput()?.editText?.addTextChangedListener(this@SignUpFragment)
            formField.textInput()?.editText?.setShow(show)
        }
        return formField.root()
    }

    /**
     * Looks up the string resource named "subscription_form_<name>", so "email" resolves
     * "subscription_form_email". A missing resource gives id 0, getString(0) throws, and the catch
     * returns null so callers fall back to the raw name. A null context also returns null.
     */
    private fun getLocalizedString(context: Context?, name: String): String? {
        return try {
            val id = context?.resources?.getIdentifier("subscription_form_$name", "string", activity?.packageName)
            id?.let { getString(it) }
        } catch (e: Exception) {
            Logger.logError(e.message ?: "")
            null
        }
    }

    /**
     * For example, "email" becomes "subscription_form_email". The same prefix is used for builder
     * ids, view lookups and submission keys.
     */
    private fun getFieldKey(name: String): String {
        return "subscription_form_$name"
    }

    /**
     * Shows the loading view and hides the container until policyLoaded has built the fields. The
     * Next button is created here but added later, in doOnComplete.
     */
    private fun setupViews() {
        binding.scroll.isVerticalScrollBarEnabled = false
        val text = getString(R.string.next)
        nextButton = createNextButton(R.id.subscription_form_next_button, text)
        nextButton.setOnClickListener {
            submitForm()
        }
        binding.loading.root.show()
        binding.container.hide()
    }


    /**
     * Returns true when the policy or its defaultResult is null. Otherwise each enabled rule is
     * combined with AND and its label is recolored, and the length check always applies. Example:
     * minCharacters 8, uppercase enabled, text "abcdefgh": the length passes (8 ≥ 8) but there is
     * no uppercase, so the result is false, the uppercase label stays primary_3_color and the
     * minimum label turns white.
     */
    private fun evaluatePassword(text: String, policy: PasswordPolicyResponse?): Boolean {
        var valid = true
        policy?.defaultResult?.let { defaultResult ->
            if (defaultResult.isUpperCaseEnabled) {
                valid = valid && StringUtils.hasUppercase(text)
                labelViews["at_least_one_uppercase"]?.let {
                    it.applyColor(requireContext(), if (StringUtils.hasUppercase(text)) R.color.white else R.color.primary_3_color)
                }
            }
            if (defaultResult.isNumbersEnabled) {
                valid = valid && StringUtils.hasNumber(text)
                labelViews["at_least_one_numbers"]?.let {
                    it.applyColor(requireContext(), if (StringUtils.hasNumber(text)) R.color.white else R.color.primary_3_color)
                }
            }
            if (defaultResult.isSpecialCharacterEnabled) {
                valid = valid && StringUtils.hasSpecialCharacter(text, policy.defaultResult.specialCharacters)
                labelViews["special_characters"]?.let {
                    it.applyColor(requireContext(), if (StringUtils.hasSpecialCharacter(text, policy.defaultResult.specialCharacters)) R.color.white else R.color.primary_3_color)
                }
            }
            labelViews["mininum_characters"]?.let {
                it.applyColor(requireContext(), if (text.length < defaultResult.minCharacters) R.color.primary_3_color else R.color.white)
            }
            return valid && text.length >= defaultResult.minCharacters
        }
        return valid
    }

    /**
     * Entries for which Language.fromString returns null are skipped. The list is posted even when
     * it is empty or the context is gone.
     */
    private fun loadLanguages() {
        val languages = arrayListOf<Language>()
        context?.resources?.getStringArray(R.array.preferred_language)?.let { array ->
            for (item in array) {
                val language = Language.fromString(item)
                language?.let {
                    languages.add(it)
                }
            }
        }
        viewModel.setLanguages(languages)
    }

    /**
     * Password is left out of the fragment's watcher, so this watcher is its only listener from
     * this class. onTextChanged checks the text against the policy, and afterTextChanged
     * recomputes Next and pushes both pairs.
     */
    private fun attachPasswordWatcher(policy: PasswordPolicyResponse?) {
        (binding.root.findViewWithTag<TextInputLayout>(getFieldKey("password")))?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    val valid = evaluatePassword(s.toString(), policy)
                    setPasswordValid(valid)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                updateNextEnabled()
            }
        })
    }

    /**
     * Reads the current value of every built field, keyed by its "subscription_form_<name>" id,
     * and hands the result to the view model. The formSubmit observer later forwards it to the
     * host.
     */
    private fun submitForm() {
        val formSubmission = FormSubmission()
        for (field in fieldViews) {
            formSubmission.fields[field.getFieldId()] = field.getValue()
        }
        viewModel.submitForm(formSubmission)
    }

    fun setPasswordValid(valid: Boolean) {
    }

    /**
     * fields is loaded here, before the view exists, so it is ready when policyLoaded triggers the
     * build.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        fields = SignUpFormHelper.getFormFields(context)
        listener = context as? SignUpListener
        callbacks = context as? SignUpCallbacks
    }

    /**
     * The callback is tied to this fragment's lifecycle. While it is enabled, back presses open
     * the cancel dialog instead of leaving the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            showCancelDialog()
        }
        callback.isEnabled = true
    }

    /**
     * Disposing stops a form build that is still running, so it cannot add views after detach.
     */
    override fun onDetach() {
        disposables.dispose()
        // A new instance replaces the old one after dispose(), so a re-attached fragment adds to a fresh
        // container.
        disposables = io.reactivex.disposables.CompositeDisposable()
        super.onDetach()
    }

    /**
     * Runs after each edit, so the final Next state reflects the new text.
     */
    override fun afterTextChanged(editable: Editable?) {
        updateNextEnabled()
    }

    /**
     * Runs before the edit, so this computation sees the old text. afterTextChanged then
     * recomputes it with the new text.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        updateNextEnabled()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
