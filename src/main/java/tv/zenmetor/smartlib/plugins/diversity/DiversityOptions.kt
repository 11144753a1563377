package tv.zenmetor.smartlib.plugins.diversity

import com.hippo.quickjs.android.JSBoolean
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

/**
 * Diversity options.
 */
class DiversityOptions {
    /**
     * Starts at 0.0, but the constructor replaces it with the default Java configuration when that
     * class can be loaded.
     */
    var scoreFactor: Double = 0.0
        private set
    var useBusinessWeight: Boolean = true
        private set
    /**
     * Defaults to failover. setMode only stores MODE_FAILOVER or MODE_LOAD_BALANCING, but fromJava
     * and fromJS store whatever integer they read.
     */
    private var _mode: Int = MODE_FAILOVER
    private var throughput: ThroughputOptions
    private var ttfb: MetricOptions
    private var error: MetricOptions

    constructor() {
        // Default initialization
        throughput = ThroughputOptions()
        ttfb = MetricOptions()
        error = MetricOptions()
        
        // Initialize from the default Java configuration if available
        try {
            // This is loaded by name through reflection, so this class does not need the config
            // class at compile time. ClassNotFoundException lands in the catch below.
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration")
            val createDefaultMethod = configClass.getMethod("createDefaultConfiguration")
            // A null receiver is passed, so createDefaultConfiguration must be static.
            val defaultConfig = createDefaultMethod.invoke(null)
            if (defaultConfig != null) {
                // Any failure here is swallowed, including a cast error or a null sub-config.
                // Fields assigned before the failure keep their new values; the rest keep the
                // defaults set above.
                fromJava(defaultConfig)
            }
        } catch (e: Exception) {
            // If class is not available, just use the defaults
        }
    }

    /**
     * Retrieves the error diversity options.
     *
     * @return The error diversity options.
     */
    fun error(): MetricOptions {
        // Returns the live instance, not a copy, so its setters change this options object.
        return error
    }

    /**
     * Retrieves the error diversity options.
     *
     * @return The error diversity options.
     */
    fun getError(): MetricOptions {
        return error
    }

    /**
     * Get Diversity mode value.
     *
     * @return the mode value.
     */
    val mode: Int
        get() = _mode

    /**
     * Sets the diversity options from a Java object.
     *
     * @param o The Java object representing the diversity options.
     */
    fun fromJava(o: Any) {
        val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration")
        // Each field must be declared directly on DiversityConfiguration and be readable from
        // here, because setAccessible is never called. The as-casts throw on null or on a
        // different boxed type.
        _mode = configClass.getDeclaredField("mode").get(o) as Int
        useBusinessWeight = configClass.getDeclaredField("useBusinessWeight").get(o) as Boolean
        scoreFactor = configClass.getDeclaredField("scoreFactor").get(o) as Double
        // The !! throws NullPointerException when the sub-config is null. When called directly, an
        // exception leaves fields set earlier already updated.
        throughput.fromJava(configClass.getDeclaredField("throughput").get(o)!!)
        ttfb.fromJava(configClass.getDeclaredField("ttfb").get(o)!!)
        error.fromJava(configClass.getDeclaredField("error").get(o)!!)
    }

    /**
     * Set Diversity mode.
     *
     * @param mode Diversity mode value to use.
     * @return The current [DiversityOptions] instance.
     */
    fun setMode(mode: Int): DiversityOptions {
        // Invalid values are logged and ignored, so the previous mode is kept.
        if (mode != MODE_FAILOVER && mode != MODE_LOAD_BALANCING) {
            LoggerManager.getInstance().printErrorLogs("BpkDiversityOptions", "Invalid mode value. Setting value to failover mode.")
        } else {
            this._mode = mode
        }
        return this
    }

    /**
     * Retrieves the throughput diversity options.
     *
     * @return The throughput diversity options.
     */
    fun throughput(): ThroughputOptions {
        return throughput
    }

    /**
     * Retrieves the throughput diversity options.
     *
     * @return The throughput diversity options.
     */
    fun getThroughput(): ThroughputOptions {
        return throughput
    }

    /**
     * Converts the JavaScript object to a JSValue.
     *
     * @return The JSValue object representing the JavaScript object.
     */
    fun toJS(): JSValue {
        // All nested objects are created in the same CoreEngine JS context, which must exist
        // before this is called.
        val context = CoreEngine.getInstance().jsContext
        val jsDiversityOptions = context.createJSObject()
        jsDiversityOptions.setProperty("mode", context.createJSNumber(_mode))
        jsDiversityOptions.setProperty("useBusinessWeight", context.createJSBoolean(useBusinessWeight))
        jsDiversityOptions.setProperty("scoreFactor", context.createJSNumber(scoreFactor))
        jsDiversityOptions.setProperty("throughput", throughput.toJS())
        jsDiversityOptions.setProperty("ttfb", ttfb.toJS())
        jsDiversityOptions.setProperty("error", error.toJS())
        return jsDiversityOptions
    }

    /**
     * Converts the Diversity options to a Java object.
     *
     * @return The Java object representing the Diversity options.
     */
    fun toJava(): Any? {
        // Any reflection failure returns null instead of throwing, including a missing class, a
        // missing field or a type mismatch.
        try {
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration")
            val config = configClass.getDeclaredConstructor().newInstance()
            
            // Field.set unboxes the Kotlin Int into the primitive field. A boxed type that does
            // not match throws IllegalArgumentException.
            configClass.getDeclaredField("mode").set(config, _mode)
            configClass.getDeclaredField("useBusinessWeight").set(config, useBusinessWeight)
            configClass.getDeclaredField("scoreFactor").set(config, scoreFactor)
            // The sub-configs are new objects built from the current values. Later changes to this
            // instance are not reflected in them.
            configClass.getDeclaredField("throughput").set(config, throughput.toJava())
            configClass.getDeclaredField("ttfb").set(config, ttfb.toJava())
            configClass.getDeclaredField("error").set(config, error.toJava())
            
            return config
        } catch (e: Exception) {
            return null
        }
    }

    override fun toString(): String {
        return "DiversityOptions{" +
                "mode=" + _mode +
                ", useBusinessWeight=" + useBusinessWeight +
                ", scoreFactor=" + scoreFactor +
                ", throughput=" + throughput +
                ", ttfb=" + ttfb +
                ", error=" + error +
                '}'
    }

    /**
     * Retrieves the time to first byte diversity options.
     *
     * @return The time to first byte diversity options.
     */
    fun ttfb(): MetricOptions {
        return ttfb
    }

    /**
     * Retrieves the time to first byte diversity options.
     *
     * @return The time to first byte diversity options.
     */
    fun getTtfb(): MetricOptions {
        return ttfb
    }

    /**
     * Diversity options for metrics
     */
    open class MetricOptions {
        /**
         * Every field defaults to zero until it is filled from JS, from Java or through the
         * setters.
         */
        private var sampleCount: Int = 0
        private var ewmaWeight: Double = 0.0
        private var handicapMinThreshold: Double = 0.0
        private var handicapMaxThreshold: Double = 0.0
        private var handicapWeight: Int = 0
        private var handicapResetTimeoutSecs: Int = 0
        private var handicapMinBufferRatio: Int = 0
        /**
         * Retrieves the minimum buffer ratio required for handicap to be applied.
         *
         * @return The minimum buffer ratio.
         */
        fun getHandicapMinBufferRatio(): Int {
            return handicapMinBufferRatio
        }

        /**
         * Retrieves the maximum threshold for the handicap.
         *
         * @return The maximum threshold for the handicap.
         */
        fun getHandicapMaxThreshold(): Double {
            return handicapMaxThreshold
        }

        /**
         * Retrieves the minimum threshold for the handicap.
         *
         * @return The minimum threshold for the handicap.
         */
        fun getHandicapMinThreshold(): Double {
            return handicapMinThreshold
        }

        /**
         * Retrieves the timeout period for the handicap to reset.
         *
         * @return The reset timeout period for the handicap.
         */
        fun getHandicapResetTimeoutSecs(): Int {
            return handicapResetTimeoutSecs
        }

        /**
         * Sets the minimum buffer ratio required for handicap to be applied.
         *
         * @param handicapMinBufferRatio The minimum buffer ratio to set.
         * @return This [MetricOptions] instance.
         */
        open fun setHandicapMinBufferRatio(handicapMinBufferRatio: Int): MetricOptions {
            // No range check is made. Any value, including negative ones, is stored as given.
            this.handicapMinBufferRatio = handicapMinBufferRatio
            return this
        }

        /**
         * Sets the maximum threshold for the handicap.
         *
         * @param handicapMaxThreshold The maximum threshold to set.
         * @return This [MetricOptions] instance.
         */
        open fun setHandicapMaxThreshold(handicapMaxThreshold: Double): MetricOptions {
            this.handicapMaxThreshold = handicapMaxThreshold
            return this
        }

        /**
         * Sets the minimum threshold for the handicap.
         *
         * @param handicapMinThreshold The minimum threshold to set.
         * @return This [MetricOptions] instance.
         */
        open fun setHandicapMinThreshold(handicapMinThreshold: Double): MetricOptions {
            this.handicapMinThreshold = handicapMinThreshold
            return this
        }

        /**
         * Sets the timeout period for resetting the handicap.
         *
         * @param handicapResetTimeoutSecs The reset timeout period to set (in seconds).
         * @return This [MetricOptions] instance.
         */
        open fun setHandicapResetTimeoutSecs(handicapResetTimeoutSecs: Int): MetricOptions {
            this.handicapResetTimeoutSecs = handicapResetTimeoutSecs
            return this
        }

        /**
         * Retrieves the handicap weight.
         *
         * @return The handicap weight.
         */
        fun getHandicapWeight(): Int {
            return handicapWeight
        }

        /**
         * Sets the handicap weight.
         *
         * @param handicapWeight The handicap weight to set.
         * @return The [MetricOptions] instance.
         */
        open fun setHandicapWeight(handicapWeight: Int): MetricOptions {
            this.handicapWeight = handicapWeight
            return this
        }

        /**
         * Retrieves the sample count for the metric.
         *
         * @return The sample count for the metric.
         */
        fun getSampleCount(): Int {
            return sampleCount
        }

        /**
         * Sets the sample count for the metric.
         *
         * @param sampleCount The sample count to set.
         */
        open fun setSampleCount(sampleCount: Int): MetricOptions {
            this.sampleCount = sampleCount
            return this
        }

        /**
         * Retrieves the EWMA weight for the metric.
         *
         * @return The EWMA weight for the metric.
         */
        fun getEwmaWeight(): Double {
            return ewmaWeight
        }

        /**
         * Sets the EWMA weight for the metric.
         *
         * @param ewmaWeight The EWMA weight to set.
         */
        open fun setEwmaWeight(ewmaWeight: Double): MetricOptions {
            this.ewmaWeight = ewmaWeight
            return this
        }

        /**
         * Converts the JavaScript object to a JSValue.
         *
         * @return The JSValue object representing the JavaScript object.
         */
        open fun toJS(): JSValue {
            val context = CoreEngine.getInstance().jsContext
            val jsMetricOptions = context.createJSObject()
            // Property names here must match those read in fromJS, so the object survives a round
            // trip.
            jsMetricOptions.setProperty("sampleCount", context.createJSNumber(sampleCount))
            jsMetricOptions.setProperty("ewmaWeight", context.createJSNumber(ewmaWeight))
            jsMetricOptions.setProperty("handicapMinThreshold", context.createJSNumber(handicapMinThreshold))
            jsMetricOptions.setProperty("handicapMaxThreshold", context.createJSNumber(handicapMaxThreshold))
            jsMetricOptions.setProperty("handicapWeight", context.createJSNumber(handicapWeight))
            jsMetricOptions.setProperty("handicapResetTimeoutSecs", context.createJSNumber(handicapResetTimeoutSecs))
            jsMetricOptions.setProperty("handicapMinBufferRatio", context.createJSNumber(handicapMinBufferRatio))
            return jsMetricOptions
        }

        /**
         * Converts the MetricOptions object to a Java object.
         *
         * @return The Java object representing the MetricOptions.
         */
        open fun toJava(): Any {
            // "${"$"}" produces a literal dollar sign, giving the binary name
            // "DiversityConfiguration$MetricConfig" that Class.forName needs for a nested class.
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration${"$"}MetricConfig")
            // A no-argument constructor is required. Its defaults are then overwritten by
            // toJava(instance).
            val metricConfig = configClass.getDeclaredConstructor().newInstance()
            
            // Dispatches virtually, so a subclass override that calls super also runs here.
            toJava(metricConfig)
            return metricConfig
        }

        override fun toString(): String {
            return "MetricOptions{" +
                    "sampleCount=" + sampleCount +
                    ", ewmaWeight=" + ewmaWeight +
                    ", handicapMinThreshold=" + handicapMinThreshold +
                    ", handicapMaxThreshold=" + handicapMaxThreshold +
                    ", handicapWeight=" + handicapWeight +
                    ", handicapResetTimeoutSecs=" + handicapResetTimeoutSecs +
                    ", handicapMinBufferRatio=" + handicapMinBufferRatio +
                    '}'
        }

        /**
         * Sets the MetricOptions using data from a JSObject.
         *
         * @param jsOptions The JSObject containing the MetricOptions data.
         */
        open fun fromJS(jsOptions: JSObject) {
            // Every property is expected to be present and numeric. A missing or differently typed
            // value fails the cast, and fields assigned before it keep their new values.
            sampleCount = jsOptions.getProperty("sampleCount").cast(JSNumber::class.java).int
            ewmaWeight = jsOptions.getProperty("ewmaWeight").cast(JSNumber::class.java).double
            handicapMinThreshold = jsOptions.getProperty("handicapMinThreshold").cast(JSNumber::class.java).double
            handicapMaxThreshold = jsOptions.getProperty("handicapMaxThreshold").cast(JSNumber::class.java).double
            handicapWeight = jsOptions.getProperty("handicapWeight").cast(JSNumber::class.java).int
            handicapResetTimeoutSecs = jsOptions.getProperty("handicapResetTimeoutSecs").cast(JSNumber::class.java).int
            handicapMinBufferRatio = jsOptions.getProperty("handicapMinBufferRatio").cast(JSNumber::class.java).int
        }

        /**
         * Sets the MetricOptions using data from a Java object.
         *
         * @param instance The Java object containing the MetricOptions data.
         */
        open fun fromJava(instance: Any) {
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration${"$"}MetricConfig")
            // Fields are looked up on MetricConfig, so the instance must be a MetricConfig or a
            // subclass of it. Otherwise Field.get throws IllegalArgumentException.
            sampleCount = configClass.getDeclaredField("sampleCount").get(instance) as Int
            ewmaWeight = configClass.getDeclaredField("ewmaWeight").get(instance) as Double
            handicapMinThreshold = configClass.getDeclaredField("handicapMinThreshold").get(instance) as Double
            handicapMaxThreshold = configClass.getDeclaredField("handicapMaxThreshold").get(instance) as Double
            handicapWeight = configClass.getDeclaredField("handicapWeight").get(instance) as Int
            handicapResetTimeoutSecs = configClass.getDeclaredField("handicapResetTimeoutSecs").get(instance) as Int
            handicapMinBufferRatio = configClass.getDeclaredField("handicapMinBufferRatio").get(instance) as Int
        }

        /**
         * Sets the MetricOptions to a Java object.
         *
         * @param instance The Java object to update with MetricOptions.
         */
        open fun toJava(instance: Any) {
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration${"$"}MetricConfig")
            // Same rule as fromJava: the instance must be a MetricConfig or a subclass of it for
            // Field.set to accept it.
            configClass.getDeclaredField("sampleCount").set(instance, sampleCount)
            configClass.getDeclaredField("ewmaWeight").set(instance, ewmaWeight)
            configClass.getDeclaredField("handicapMinThreshold").set(instance, handicapMinThreshold)
            configClass.getDeclaredField("handicapMaxThreshold").set(instance, handicapMaxThreshold)
            configClass.getDeclaredField("handicapWeight").set(instance, handicapWeight)
            configClass.getDeclaredField("handicapResetTimeoutSecs").set(instance, handicapResetTimeoutSecs)
            configClass.getDeclaredField("handicapMinBufferRatio").set(instance, handicapMinBufferRatio)
        }

        companion object {
            /**
             * Creates a new [MetricOptions] instance from a JavaScript object.
             *
             * @param value The JavaScript object representing the MetricOptions.
             * @return The new [MetricOptions] instance.
             */
            fun fromJS(value: JSValue): MetricOptions {
                val diversityMetricOptions = MetricOptions()
                // Casts the value to JSObject before reading, so a non-object value fails here
                // rather than in fromJS.
                val jsMetricOptions = value.cast(JSObject::class.java)
                diversityMetricOptions.fromJS(jsMetricOptions)
                return diversityMetricOptions
            }
        }
    }

    /**
     * Diversity options for throughput (extends Metric options)
     */
    class ThroughputOptions
    /**
     * Default constructor for [ThroughputOptions].
     */ constructor() : MetricOptions() {
        // These flags exist only on throughput options. The ttfb and error options are plain
        // MetricOptions.
        private var useCmsdEtp: Boolean = false
        private var useTtfb: Boolean = false
        /**
         * Checks if CMSD ETP is used.
         *
         * @return `true` if CMSD ETP is used, otherwise `false`.
         */
        fun getUseCmsdEtp(): Boolean {
            return useCmsdEtp
        }

        /**
         * Checks if TTFB (Time To First Byte) is used.
         *
         * @return `true` if TTFB is used, otherwise `false`.
         */
        fun getUseTtfb(): Boolean {
            return useTtfb
        }

        /**
         * Sets whether to use CMSD ETP information.
         *
         * @param useCmsdEtp `true` to use CMSD ETP, otherwise `false`.
         * @return This [ThroughputOptions] instance.
         */
        fun setUseCmsdEtp(useCmsdEtp: Boolean): ThroughputOptions {
            this.useCmsdEtp = useCmsdEtp
            return this
        }

        /**
         * Sets whether to use TTFB (Time To First Byte) information.
         *
         * @param useTtfb `true` to use TTFB, otherwise `false`.
         * @return This [ThroughputOptions] instance.
         */
        fun setUseTtfb(useTtfb: Boolean): ThroughputOptions {
            this.useTtfb = useTtfb
            return this
        }

        /**
         * Converts the JavaScript object to a JSValue.
         *
         * @return The JSValue object representing the JavaScript object.
         */
        public override fun toJS(): JSValue {
            val context = CoreEngine.getInstance().jsContext
            // Reuses the base object, so the result holds all metric properties plus the two
            // flags.
            val jsDiversityThroughputOptions = super.toJS() as JSObject
            jsDiversityThroughputOptions.setProperty("useCmsdEtp", context.createJSBoolean(useCmsdEtp))
            jsDiversityThroughputOptions.setProperty("useTtfb", context.createJSBoolean(useTtfb))
            return jsDiversityThroughputOptions
        }

        /**
         * Converts the ThroughputOptions object to a Java object.
         *
         * @return The Java object representing the ThroughputOptions.
         */
        override fun toJava(): Any {
            // Building a ThroughputConfig rather than a MetricConfig keeps the two extra flag
            // fields available to toJava(instance).
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration${"$"}ThroughputConfig")
            val throughputConfig = configClass.getDeclaredConstructor().newInstance()
            
            toJava(throughputConfig)
            return throughputConfig
        }

        override fun toString(): String {
            return super.toString() + " - ThroughputOptions{" +
                    "useCmsdEtp=" + useCmsdEtp +
                    ", useTtfb=" + useTtfb +
                    '}'
        }

        public override fun fromJS(jsOptions: JSObject) {
            // Base fields are read first. A failure on a later flag still leaves the metric fields
            // updated.
            super.fromJS(jsOptions)
            useCmsdEtp = jsOptions.getProperty("useCmsdEtp").cast(JSBoolean::class.java).boolean
            useTtfb = jsOptions.getProperty("useTtfb").cast(JSBoolean::class.java).boolean
        }

        override fun fromJava(instance: Any) {
            // The super call reads through MetricConfig fields, which works only if
            // ThroughputConfig is a MetricConfig or a subclass of it.
            super.fromJava(instance)
            
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration${"$"}ThroughputConfig")
            useCmsdEtp = configClass.getDeclaredField("useCmsdEtp").get(instance) as Boolean
            useTtfb = configClass.getDeclaredField("useTtfb").get(instance) as Boolean
        }

        override fun toJava(instance: Any) {
            // The base fields are written first, then the two flags, which are declared on
            // ThroughputConfig.
            super.toJava(instance)
            
            val configClass = Class.forName("tv.zenmetor.diversity.model.DiversityConfiguration${"$"}ThroughputConfig")
            configClass.getDeclaredField("useCmsdEtp").set(instance, useCmsdEtp)
            configClass.getDeclaredField("useTtfb").set(instance, useTtfb)
        }

        companion object {
            /**
             * Creates a new [ThroughputOptions] instance from a JavaScript object.
             *
             * @param value The JavaScript value containing the ThroughputOptions data.
             * @return The new [ThroughputOptions] instance.
             */
            fun fromJS(value: JSValue): ThroughputOptions {
                val diversityThroughputOptions = ThroughputOptions()
                val jsMetricOptions = value.cast(JSObject::class.java)
                diversityThroughputOptions.fromJS(jsMetricOptions)
                return diversityThroughputOptions
            }
        }
    }

    companion object {
        const val MODE_FAILOVER: Int = 0
        const val MODE_LOAD_BALANCING: Int = 1

        /**
         * Creates a new [DiversityOptions] instance from a JavaScript object.
         *
         * @param value The JavaScript value containing the DiversityOptions data.
         * @return The new [DiversityOptions] instance.
         */
        fun fromJS(value: JSValue): DiversityOptions {
            // The constructor first applies the Java defaults, but every field is overwritten
            // below, including the three sub-option objects, which are replaced wholesale.
            val diversityOptions = DiversityOptions()
            val jsDiversityOptions = value.cast(JSObject::class.java)
            // This writes the backing field directly and skips the mode check done by setMode.
            diversityOptions._mode = jsDiversityOptions.getProperty("mode").cast(JSNumber::class.java).int
            diversityOptions.useBusinessWeight = jsDiversityOptions.getProperty("useBusinessWeight").cast(JSBoolean::class.java).boolean
            diversityOptions.scoreFactor = jsDiversityOptions.getProperty("scoreFactor").cast(JSNumber::class.java).double
            // New sub-option instances are created, so references returned earlier by
            // throughput(), ttfb() or error() belong to the discarded defaults.
            diversityOptions.throughput = ThroughputOptions.fromJS(jsDiversityOptions.getProperty("throughput"))
            diversityOptions.ttfb = MetricOptions.fromJS(jsDiversityOptions.getProperty("ttfb"))
            diversityOptions.error = MetricOptions.fromJS(jsDiversityOptions.getProperty("error"))
            return diversityOptions
        }
    }
}
