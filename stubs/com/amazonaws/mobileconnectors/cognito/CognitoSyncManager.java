// Stand-in for the AWS Cognito Sync manager: opens the signed-in identity's datasets, which the
// stand-in Dataset keeps in this process for its lifetime.
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

public class CognitoSyncManager {
    private final CognitoCachingCredentialsProvider provider;

    /**
     * Context and region are ignored, unlike the SDK.
     */
    public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
        this.provider = provider;
    }

    /** The dataset of that name for the provider's identity; created empty on first use. */
    public Dataset openOrCreateDataset(String datasetName) {
        return new Dataset(this.provider.getIdentityId(), datasetName);
    }
}
