/*
 * Mirrors a list of experiment descriptions onto conditional user properties held by an analytics
 * API taken from the supplier. replaceExperiments parses all maps first, then compares them
 * against what the API already holds. Properties missing from the new list are cleared, only
 * entries not yet present are set, and the rest are left untouched. New properties are added under
 * the API's maximum count by evicting existing ones from the front. Both public methods throw
 * ExperimentException when the supplier yields no API.
 */
package app.experiments;

import analytics.AnalyticsApi;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import provider.AnalyticsSupplier;

public class ExperimentManager {

    private final String appId;
    private final AnalyticsSupplier analyticsProvider;
    /**
     * Fetched from the API on first use and cached for the lifetime of this object.
     */
    private Integer maxExperiments;

    public ExperimentManager(Context context, AnalyticsSupplier analyticsProvider, String appId) {
        this.analyticsProvider = analyticsProvider;
        this.appId = appId;
        this.maxExperiments = null;
    }

    public void replaceExperiments(List experiments) throws ExperimentException {
        checkAvailable();

        if (experiments == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }

        // The whole list is parsed before syncing, so an exception from any entry stops the call
        // before a single property is cleared or set.
        List parsedExperiments = parseExperiments(experiments);
        syncExperiments(parsedExperiments);
    }

    private static List parseExperiments(List experiments)
            throws ExperimentException {
        List parsedExperiments = new ArrayList<>();
        Iterator experimentIterator = experiments.iterator();
        while (experimentIterator.hasNext()) {
            Map experiment = (Map) experimentIterator.next();
            parsedExperiments.add(ExperimentFactory.fromMap(experiment));
        }

        return parsedExperiments;
    }

    /**
     * Matching is by id against the names of existing properties. Example: with A and B existing
     * and a new list of B and C, A is cleared, C is set, and B stays as it is. An empty list
     * clears everything.
     */
    private void syncExperiments(List experiments) throws ExperimentException {
        if (experiments.isEmpty()) {
            clearAllExperiments();
        } else {
            Set replacementExperimentIds = new HashSet<>();
            Iterator experimentIterator = experiments.iterator();
            while (experimentIterator.hasNext()) {
                ExperimentFactory experiment = (ExperimentFactory) experimentIterator
                        .next();
                replacementExperimentIds.add(experiment.getExperimentId());
            }

            List existingExperiments = getExistingExperiments();
            Set existingExperimentIds = new HashSet<>();
            Iterator existingExperimentsIterator = existingExperiments.iterator();

            while (existingExperimentsIterator.hasNext()) {
                AnalyticsApi.ExperimentEvent existingExperiment = (AnalyticsApi.ExperimentEvent) existingExperimentsIterator
                        .next();
                existingExperimentIds.add(existingExperiment.name);
            }

            List experimentsToClear = filterStaleExperiments(existingExperiments,
                    replacementExperimentIds);
            clearExperiments(experimentsToClear);
            List experimentsToSet = filterNewExperiments(experiments, existingExperimentIds);
            applyExperimentsWithLimit(experimentsToSet);
        }
    }

    /**
     * Entries whose id is already present are skipped, so an existing property keeps its current
     * values even if the new description differs.
     */
    private ArrayList filterNewExperiments(List replacementExperiments, Set existingExperimentIds) {
        ArrayList newExperiments = new ArrayList<>();
        Iterator experimentIterator = replacementExperiments.iterator();

        while (experimentIterator.hasNext()) {
            ExperimentFactory experiment = (ExperimentFactory) experimentIterator
                    .next();
            if (!existingExperimentIds.contains(experiment.getExperimentId())) {
                newExperiments.add(experiment);
            }
        }

        return newExperiments;
    }

    private ArrayList filterStaleExperiments(List existingExperiments, Set replacementExperimentIds) {
        ArrayList oldExperiments = new ArrayList<>();
        Iterator experimentIterator = existingExperiments.iterator();

        while (experimentIterator.hasNext()) {
            AnalyticsApi.ExperimentEvent existingExperiment = (AnalyticsApi.ExperimentEvent) experimentIterator.next();
            if (!replacementExperimentIds.contains(existingExperiment.name)) {
                oldExperiments.add(existingExperiment);
            }
        }

        return oldExperiments;
    }

    private List getExistingExperiments() {
        return ((AnalyticsApi) analyticsProvider.get()).getConditionalUserProperties(appId, "");
    }

    private void applyExperimentsWithLimit(List experimentsToSet) {
        // Existing properties are read again here because the stale ones were just cleared. The
        // deque keeps the API's order and grows as properties are set.
        Deque existingExperiments = new ArrayDeque<>(getExistingExperiments());
        int experimentLimit = getMaxExperiments();
        Iterator experimentIterator = experimentsToSet.iterator();

        while (experimentIterator.hasNext()) {
            ExperimentFactory experiment = (ExperimentFactory) experimentIterator
                    .next();

            // Before each set, front entries are cleared and removed until there is room. Example
            // with a limit of 3, existing [B], and C, D, E to set: C and D fit, giving [B, C, D].
            // For E the size is 3, so B is cleared, and adding E leaves [C, D, E].
            for (; existingExperiments.size() >= experimentLimit; existingExperiments
                    .pollFirst()) {
                AnalyticsApi.ExperimentEvent experimentEvent = (AnalyticsApi.ExperimentEvent) existingExperiments.peekFirst();
                clearExperiment(experimentEvent.name);
            }

            AnalyticsApi.ExperimentEvent conditionalUserProperty = experiment.toExperimentEvent(appId);
            setExperimentProperty(conditionalUserProperty);
            existingExperiments.offer(conditionalUserProperty);
        }
    }

    private void clearExperiments(Collection experiments) {
        Iterator experimentIterator = experiments.iterator();

        while (experimentIterator.hasNext()) {
            AnalyticsApi.ExperimentEvent experiment = (AnalyticsApi.ExperimentEvent) experimentIterator.next();
            clearExperiment(experiment.name);
        }
    }

    private void setExperimentProperty(AnalyticsApi.ExperimentEvent property) {
        AnalyticsApi api = (AnalyticsApi) analyticsProvider.get();
        api.setConditionalUserProperty(property);
    }

    public void clearAllExperiments() throws ExperimentException {
        checkAvailable();

        List experiments = getExistingExperiments();
        clearExperiments(experiments);
    }

    private void clearExperiment(String experimentId) {
        AnalyticsApi api = (AnalyticsApi) analyticsProvider.get();
        // Only the name is passed; the other two arguments are null.
        api.clearConditionalUserProperty(experimentId, null, null);
    }

    private int getMaxExperiments() {

        if (maxExperiments == null) {
            AnalyticsApi api = (AnalyticsApi) analyticsProvider.get();
            maxExperiments = api.getMaxUserProperties(appId);
        }
        return maxExperiments.intValue();
    }

    /**
     * Only checks that the supplier returns an object now; every later use calls get again.
     */
    private void checkAvailable() throws ExperimentException {
        if (analyticsProvider.get() == null) {
            throw new ExperimentException(
                    "The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
        }
    }
}
