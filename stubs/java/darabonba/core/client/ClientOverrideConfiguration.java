// Stand-in for the Aliyun darabonba core (com.aliyun:darabonba-java-core), not served here: the
// client settings RecognizeEduPaperCutHelper sets (the endpoint).
package darabonba.core.client;

public final class ClientOverrideConfiguration {
    private String endpointOverride;

    private ClientOverrideConfiguration() {
    }

    public static ClientOverrideConfiguration create() {
        return new ClientOverrideConfiguration();
    }

    public ClientOverrideConfiguration setEndpointOverride(String endpointOverride) {
        this.endpointOverride = endpointOverride;
        return this;
    }

    public String getEndpointOverride() {
        return endpointOverride;
    }
}
