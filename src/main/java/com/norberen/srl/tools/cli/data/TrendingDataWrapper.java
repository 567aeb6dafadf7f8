package com.norberen.srl.tools.cli.data;

import java.io.Serializable;

/**
 * Trending data of a test run, kept on TestRunWrapper. Nothing in the CLI reads or fills it yet.
 */
public class TrendingDataWrapper implements Serializable {
}
